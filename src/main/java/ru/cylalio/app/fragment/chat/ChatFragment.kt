package ru.cylalio.app.fragment.chat

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

import ru.cylalio.app.R
import ru.cylalio.app.core.util.StorageUtils
import ru.cylalio.app.fragment.MainAppFragment
import ru.cylalio.app.fragment.chat.detail.ChatDetailActivity
import ru.cylalio.app.model.message.LoadChats
import ru.cylalio.app.searchbar.SearchBar

class ChatFragment : MainAppFragment() {
    /**
     * True only between onResume and onStop. This stops loadChats requests from going out while
     * the screen is not in front.
     */
    private var isInFront = false

    private val chatViewModel by sharedViewModel<ChatViewModel>()

    private val chatContactsAdapter by lazy {
        ChatContactsAdapter { chatData ->
            val intent = Intent(requireContext(), ChatDetailActivity::class.java)
            // A missing or non-numeric chat or recipient id is passed as 0.
            intent.putExtra("chatId", chatData.chat_id?.toInt() ?: 0)
            intent.putExtra("recipientId", chatData.recipent?.id?.toInt() ?: 0)
            startActivityForResult(intent, 235)
        }
    }

    override fun getToolbar(): Toolbar? {
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_chat, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpRecyclerView()
        setUpViewModel()
        requireView().findViewById<SearchBar>(R.id.searchBar).addTextChangeListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every keystroke. Filter matches on a worker thread and publishes on the
                // main thread.
                chatContactsAdapter.filter.filter(s)
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })

    }

    private fun setUpRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.rv_chat_contacts).layoutManager =
            LinearLayoutManager(requireContext())

        requireView().findViewById<RecyclerView>(R.id.rv_chat_contacts).adapter =
            chatContactsAdapter
    }

    override fun onResume() {
        super.onResume()
        chatViewModel.connect()
        isInFront = true
    }

    private fun setUpViewModel() {
        // Whenever the socket listener fires while the screen is in front, the chat list is
        // requested again for the current user.
        chatViewModel.startListener{
            if (isInFront){
                chatViewModel.sendMessageLoadChats(
                    LoadChats(
                        "loadChats",
                        StorageUtils.me(requireContext()).userId
                    )
                )
            }
        }
        // Requests the chat list as soon as the socket reports open, provided the screen is still
        // in front.
        chatViewModel.socketIsOpen.observe(this, Observer {
            if (isInFront && it) {
                chatViewModel.sendMessageLoadChats(
                    LoadChats(
                        "loadChats",
                        StorageUtils.me(requireContext()).userId
                    )
                )
            }
        })
        // Every new chat list replaces the adapter data.
        chatViewModel.chatsDataLData.observe(this, Observer{
        chatContactsAdapter.swapData(it)
        })

    }


    override fun onStop() {
        super.onStop()
        isInFront = false
    }
}
