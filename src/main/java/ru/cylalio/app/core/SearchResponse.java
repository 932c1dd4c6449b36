package ru.cylalio.app.core;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

import ru.cylalio.app.core.model.ResponseWithResult;
import ru.cylalio.app.core.model.product.Product;

/**
 * The search answer: data is {"result": [products], "totalFound": n}.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SearchResponse extends RestResponse<ResponseWithResult<List<Product>>> {
}
