/*
 * Runs the order-related REST calls off the main thread and reports every outcome through the
 * shared Observer instead of returning values. Each public method starts a new Thread and builds a
 * call from the RestApiStorage order API, passing the Configs token where the endpoint takes one.
 * It executes the call synchronously, then sends either a success message carrying the response
 * data or an error message carrying a text string. Exceptions inside a thread go to
 * Utils.handleException and become that method's error message, so callers learn results only by
 * listening for the matching MessageType pair.
 */
package ru.cylalio.app.core.service;

import java.util.Collections;
import java.util.List;

import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.commision.Data;
import ru.cylalio.app.core.model.dto.PaymentReceiptDto;
import ru.cylalio.app.core.model.order.HistoryOrder;
import ru.cylalio.app.core.model.order.Order;
import ru.cylalio.app.core.model.order.OrderDto;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.IOrderService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Mapper;
import ru.cylalio.app.core.util.Utils;

public class OrderService implements IOrderService {
    /**
     * Single shared instance, created on the first call to me() and never cleared in this class.
     */
    private static OrderService me;

    public static OrderService me(){
        if (me == null){
            me = new OrderService();
        }
        return me;
    }

    @Override
    public void getAllOrders() {
        // Each call gets a fresh thread, so Observer messages are sent from that background
        // thread, not from the caller's thread.
        new Thread() {
            @Override
            public void run() {

                try {
                    // The server wraps orders in a list of lists, and only the first inner list is
                    // used. For a non-2xx status body() is null, which takes the else branch.
                    RestResponse<List<List<Order>>> response = RestApiStorage.me().getApiOrder()
                            .getOrders(Configs.me().getToken())
                            .execute()
                            .body();
                    if (response != null && response.getData() != null) {

                        // The list is sorted in place with Order.OrderComparator, so observers
                        // receive it in that order. If the outer list is empty, get(0) throws and
                        // the catch reports ORDER_LIST_ERROR.
                        Collections.sort(response.getData().get(0), new Order.OrderComparator());

                        Observer.getInstance().send(MessageType.ORDER_LIST_SUCCESS, response.getData().get(0));
                    } else {
                        // A missing body or null data is reported as an error with a fixed text,
                        // not as an empty list.
                        Observer.getInstance().send(MessageType.ORDER_LIST_ERROR, "У Вас нет заказов");
                    }
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance().send(MessageType.ORDER_LIST_ERROR, "Не удалось получить список заказов");
                }
            }
        }.start();
    }

    /**
     * Fetches one order by id as a HistoryOrder; a null body, null data and any exception all end
     * in ORDER_DETAILS_ERROR with the same text.
     */
    @Override
    public void getOrder(Long id) {
        new Thread(){
            @Override
            public void run() {
                try{
                    RestResponse<HistoryOrder>  response = RestApiStorage.me().getApiOrder()
                            .getOrder(id, Configs.me().getToken())
                            .execute()
                            .body();
                    if (response != null && response.getData() != null){
                        Observer.getInstance().send(MessageType.ORDER_DETAILS_SUCCESS, response.getData());
                    } else {
                        Observer.getInstance().send(MessageType.ORDER_DETAILS_ERROR, "Не удалось получить детали заказа");
                    }
                } catch (Exception ex){
                    Utils.handleException(ex);
                    Observer.getInstance().send(MessageType.ORDER_DETAILS_ERROR, "Не удалось получить детали заказа");
                }
            }
        }.start();
    }

    /**
     * Copies every argument unchanged into an OrderDto.Details, posts it, and sends
     * ORDER_PLACE_SUCCESS with the created Order; no argument is validated here.
     */
    @Override
    public void placeOrder(Long cityId, String email, String lastName, String firstName, String patronymic, String phone, String address, Long paymentCompanyId, String comments, List<String> commission) {
        new Thread(){
            @Override
            public void run() {
                try{
                    OrderDto orderDto = new OrderDto();
                    // Details is an inner class, so it is created through an enclosing OrderDto
                    // instance; the details reach the request only through setOrderDetails below.
                    OrderDto.Details details = new OrderDto().new Details();
                    details.setCityId(cityId);
                    details.setEmail(email);
                    details.setLastName(lastName);
                    details.setFirstName(firstName);
                    details.setPatronymic(patronymic);
                    details.setPhone(phone);
                    details.setAddress(address);
                    details.setPaymentCompany(paymentCompanyId);
                    details.setComments(comments);
                    details.setCommission(commission);
                    orderDto.setOrderDetails(details);

                    // The full Response is kept, not just body(), so the HTTP status and error
                    // body can be read.
                    Response<RestResponse<Order>> response = RestApiStorage.me().getApiOrder()
                            .placeOrder(orderDto, Configs.me().getToken())
                            .execute();
                    // On 401 the error body is parsed by Mapper.getMessageFromMeta and the
                    // server's own message is sent instead of the fixed text. The return is needed
                    // because body() is null for this status, and the check below would otherwise
                    // send a second, generic error.
                    if (response.code() == 401){
                        Observer.getInstance().send(MessageType.ORDER_PLACE_ERROR,
                                Mapper.getMessageFromMeta(response.errorBody().string()));
                        return;
                    }
                    // Other non-2xx codes also leave body() null and fall through to the fixed
                    // error message.
                    RestResponse<Order> restResponse = response.body();
                    if (restResponse != null && restResponse.getData() != null){
                        Observer.getInstance().send(MessageType.ORDER_PLACE_SUCCESS, restResponse.getData());
                    } else {
                        Observer.getInstance().send(MessageType.ORDER_PLACE_ERROR, "Не удалось оформить заказ");
                    }
                } catch (Exception ex){
                    Utils.handleException(ex);
                    Observer.getInstance().send(MessageType.ORDER_PLACE_ERROR, "Не удалось оформить заказ");
                }
            }
        }.start();
    }

    /**
     * Uses the same flow as placeOrder: on 401 the server's message is forwarded, and every other
     * failure sends one fixed text.
     */
    @Override
    public void getPaymentReceipt(Long orderId) {
        new Thread(){
            @Override
            public void run() {
                try{
                    Response<RestResponse<PaymentReceiptDto>> response = RestApiStorage.me().getApiOrder()
                            .getPaymentReceipt(orderId, Configs.me().getToken())
                            .execute();
                    if (response.code() == 401){
                        Observer.getInstance().send(MessageType.ORDER_PAYMENT_RECEIPT_ERROR,
                                Mapper.getMessageFromMeta(response.errorBody().string()));
                        return;
                    }
                    RestResponse<PaymentReceiptDto> restResponse = response.body();
                    if (restResponse != null && restResponse.getData() != null){
                        Observer.getInstance().send(MessageType.ORDER_PAYMENT_RECEIPT_SUCCESS, restResponse.getData());
                    } else {
                        Observer.getInstance().send(MessageType.ORDER_PAYMENT_RECEIPT_ERROR,
                                "Не удалось получить квитанцию для оплаты");
                    }
                } catch (Exception ex){
                    Utils.handleException(ex);
                    Observer.getInstance().send(MessageType.ORDER_PAYMENT_RECEIPT_ERROR,
                            "Не удалось получить квитанцию для оплаты");
                }
            }
        }.start();
    }

    @Override
    public void getCommission() {
        new Thread() {
            @Override
            public void run() {
                try{
                    // Unlike the other calls, this one sends no token and has no 401 branch.
                    RestResponse<Data> response = RestApiStorage.me().getApiOrder().getCommission().execute().body();
                    if (response != null && response.getData() != null) {
                        Observer.getInstance().send(MessageType.COMMISSION_SUCCESS, response.getData());
                    } else {
                        Observer.getInstance().send(MessageType.COMMISSION_GET_ERROR,
                                "Не удалось получить услуги");
                    }
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance().send(MessageType.COMMISSION_GET_ERROR,
                            "Не удалось получить услуги");
                }
            }
        }.start();
    }
}
