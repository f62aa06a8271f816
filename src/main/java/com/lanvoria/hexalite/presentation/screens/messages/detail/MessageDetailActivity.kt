/*
 * Hosts the message detail screen. The companion builders pack the message fields into Intent
 * extras through MessageDetailFragment.buildArguments. onCreate and onNewIntent hand those extras
 * to a new MessageDetailFragment placed in R.id.layout_content, and toolbar navigation goes to
 * onBackPressed.
 */
package com.lanvoria.hexalite.presentation.screens.messages.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.peldetra.hexalitepa.R
import com.peldetra.hexalitepa.baseui.BaseActivity

class MessageDetailActivity : BaseActivity() {

    companion object {
        /**
         * Callers pass plain values, and the argument keys are set by
         * MessageDetailFragment.buildArguments, so they match the keys that
         * MessageDetailFragment.readArguments expects.
         */
        fun createIntentFromValues(
            context: Context,
            documentId: Int,
            categoryType: Int,
            title: String,
            body: String,
            isImportantFile: Boolean,
            fileUrl: String
        ): Intent {
            return createIntent(
                context,
                MessageDetailFragment.buildArguments(
                    documentId,
                    categoryType,
                    title,
                    body,
                    isImportantFile,
                    fileUrl
                )
            )
        }

        @JvmStatic
        fun createIntent(context: Context, bundle: Bundle): Intent {
            return Intent(context, MessageDetailActivity::class.java).apply {
                putExtras(bundle)
            }
        }
    }

    private fun showMessage(bundle: Bundle) {
        replaceFragment(MessageDetailFragment.newInstance(bundle), R.id.layout_content)
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_detail)
        setupToolbar()
        // Missing extras fall back to an empty Bundle, so the fragment still starts with its
        // defaults: empty texts and documentId 0, which skips the read call.
        showMessage(intent?.extras ?: Bundle())
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A repeated launch swaps in a new fragment built from the new extras instead of keeping
        // the old one.
        showMessage(intent.extras ?: Bundle())
    }
}
