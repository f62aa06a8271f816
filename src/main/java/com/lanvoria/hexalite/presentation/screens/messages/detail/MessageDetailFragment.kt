/*
 * Shows one message's category, title, body, important flag and optional file link from its
 * argument bundle, and hands a non-zero document id to the view model. onCreate copies the
 * arguments into fields and loads authKey. onViewCreated binds those fields to views, wires the
 * link click, and then calls fetchMessage. Every view lookup goes through view?., so a call made
 * while no view exists does nothing.
 */
package com.lanvoria.hexalite.presentation.screens.messages.detail

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import app.livedata.util.MediaUtils
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.util.AppPreferences
import com.lanvoria.hexalite.presentation.commons.BaseFragment

class MessageDetailFragment : BaseFragment() {

    companion object {
        const val ARGS_CATEGORY_TYPE = "ARGS_CATEGORY_TYPE"
        const val ARGS_DOCUMENT_ID = "ARGS_DOCUMENT_ID"
        const val ARGS_FILE_URL = "ARGS_FILE_URL"
        const val ARGS_IS_IMPORTANT_FILE = "ARGS_IS_IMPORTANT_FILE"
        /**
         * The stored key string is ARGS_MESSAGE_DETAIL, not the constant's name, so anything
         * building this bundle by hand must use the constant.
         */
        const val ARGS_MESSAGE_BODY = "ARGS_MESSAGE_DETAIL"
        const val ARGS_MESSAGE_TITLE = "ARGS_MESSAGE_TITLE"

        /**
         * The bundle becomes the arguments as-is and is read back by readArguments in onCreate.
         */
        fun newInstance(bundle: Bundle): Fragment {
            return MessageDetailFragment().apply {
                arguments = bundle
            }
        }

        @JvmStatic
        fun buildArguments(
            documentId: Int,
            categoryType: Int,
            title: String,
            body: String,
            isImportantFile: Boolean,
            fileUrl: String
        ): Bundle {
            return Bundle().apply {
                putInt(ARGS_DOCUMENT_ID, documentId)
                putInt(ARGS_CATEGORY_TYPE, categoryType)
                putString(ARGS_MESSAGE_TITLE, title)
                putString(ARGS_MESSAGE_BODY, body)
                putBoolean(ARGS_IS_IMPORTANT_FILE, isImportantFile)
                putString(ARGS_FILE_URL, fileUrl)
            }
        }
    }

    /**
     * These defaults remain when arguments are null, because readArguments then sets nothing.
     */
    private var documentId = 0
    private var isImportantFile = false
    /**
     * -1 falls into the else branch of showCategory, which clears the icon and the label.
     */
    private var categoryType = -1
    private var title = ""
    private var body = ""
    private var fileUrl = ""
    /**
     * Filled in onCreate from AppPreferences.getLoginDisplayName and passed on to
     * viewModel.fetchMessage.
     */
    private var authKey = ""

    private val viewModel: MessageDetailViewModel by viewModels()

    private fun showCategory(type: Int) {
        // Types 0, 1 and 2 each pick an icon and a label. Any other value gives drawable id 0 and
        // empty text, and id 0 removes the start drawable.
        val (resId, catText) = when (type) {
            0 -> Pair(R.drawable.ic_infobox, getString(R.string.messages_category_general))
            1 -> Pair(R.drawable.ic_funds, getString(R.string.messages_category_financial))
            2 -> Pair(R.drawable.ic_wallet, getString(R.string.messages_category_wallet))
            else -> Pair(0, "")
        }
        view?.findViewById<TextView>(R.id.text_category)?.apply {
            text = catText
            setCompoundDrawablesRelativeWithIntrinsicBounds(resId, 0, 0, 0)
        }
    }

    private fun showFileUrl(s: String) {
        view?.findViewById<TextView>(R.id.text_file_url)?.run {
            // An empty url hides the view, but the text is still set, to an empty spannable.
            visibility = if (s.isNotEmpty()) View.VISIBLE else View.GONE
            text = buildUnderlinedLink(s)
        }
    }

    private fun showImportantFlag(isImportant: Boolean) {
        view?.findViewById<TextView>(R.id.text_important_file)?.run {
            visibility = if (isImportant) View.VISIBLE else View.GONE
        }
    }

    private fun showBody(s: String) {
        view?.findViewById<TextView>(R.id.text_message_body)?.text = s
    }

    private fun showTitle(s: String) {
        view?.findViewById<TextView>(R.id.text_message_title)?.text = s
    }

    private fun readArguments() {
        arguments?.let { bundle ->
            documentId = bundle.getInt(ARGS_DOCUMENT_ID)
            // A missing category key also reads as 0 and shows the general category, not the -1
            // field default.
            categoryType = bundle.getInt(ARGS_CATEGORY_TYPE)
            // A null string is stored as "", so the views never receive null.
            title = bundle.getString(ARGS_MESSAGE_TITLE) ?: ""
            body = bundle.getString(ARGS_MESSAGE_BODY) ?: ""
            isImportantFile = bundle.getBoolean(ARGS_IS_IMPORTANT_FILE)
            fileUrl = bundle.getString(ARGS_FILE_URL) ?: ""
        }
    }

    private fun setupFileLink() {
        // The url is computed once, from the fileUrl read in onCreate, and the click listener
        // captures that value.
        val url = MediaUtils.withHttpScheme(fileUrl)
        view?.findViewById<TextView>(R.id.text_file_url)?.setOnClickListener {
            openUrl(url)
        }
    }

    private fun bindUi() {
        showCategory(categoryType)
        showTitle(title)
        showBody(body)
        showImportantFlag(isImportantFile)
        showFileUrl(fileUrl)
    }

    private fun openUrl(s: String) {
        try {
            startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(s) })
        } catch (e: ActivityNotFoundException) {
            // When no app can open the Uri, the exception is only logged and the user sees
            // nothing.
            e.printStackTrace()
        }
    }

    /**
     * Both spans cover the whole text, so "a.pdf" gets underline and color over 0..5.
     * EXCLUSIVE_EXCLUSIVE keeps text inserted at the edges unstyled. requireContext needs the
     * fragment attached, which holds when this runs from onViewCreated.
     */
    private fun buildUnderlinedLink(s: String): SpannableString {
        return SpannableString(s).apply {
            setSpan(UnderlineSpan(), 0, s.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            setSpan(
                ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.grey_3)),
                0,
                s.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        readArguments()
        // Read here so the value is ready before onViewCreated calls fetchMessage.
        authKey = AppPreferences.getLoginDisplayName(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_message_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindUi()
        setupFileLink()
        // Each view creation sends the call again, for example after a configuration change.
        if (documentId != 0) {
            viewModel.fetchMessage(authKey, documentId)
        }
    }
}
