/*
 * Shows an agreement page in a WebView with an acceptance checkbox, a back button and a keep
 * button, and hands the checkbox state back to the host activity. newInstance writes the options
 * into the fragment arguments, and onCreate reads them once into fields that the view setup uses
 * later. Once the view exists, the listeners are bound, the page starts loading, and the checkbox
 * gets its label and initial state. The WebChromeClient then drives a progress bar and brings the
 * button menu back a second after loading finishes, unless the screen is read-only. Keep sets
 * RESULT_OK with the checked state and finishes, while back only finishes.
 */
package com.lanvoria.hexalite.presentation.screens.agreement

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.CompoundButton
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.peldetra.hexalitepa.R
import com.lanvoria.hexalite.presentation.commons.BaseFragment

class AgreementFragment : BaseFragment() {


    companion object {

        private const val ARG_AGREEMENT_CONTENT_URL = "ARG_AGREEMENT_CONTENT_URL"
        private const val ARG_AGREEMENT_IS_CHECKED = "ARG_AGREEMENT_IS_CHECKED"
        private const val ARG_AGREEMENT_READ_ONLY = "ARG_AGREEMENT_READ_ONLY"
        private const val ARG_AGREEMENT_CHECKBOX_TEXT = "ARG_AGREEMENT_CHECKBOX_TEXT"


        /**
         * The options go into the arguments bundle so that the framework keeps them when it
         * recreates the fragment, and a null checkboxAgreementText later selects the default label
         * string.
         */
        fun newInstance(
            url: String, checked: Boolean = false,
            readOnly: Boolean = false, checkboxAgreementText: String? = null
        ): Fragment {
            val fragment = AgreementFragment()
            fragment.arguments = Bundle().apply {
                putString(ARG_AGREEMENT_CONTENT_URL, url)
                putBoolean(ARG_AGREEMENT_IS_CHECKED, checked)
                putBoolean(ARG_AGREEMENT_READ_ONLY, readOnly)
                putString(ARG_AGREEMENT_CHECKBOX_TEXT, checkboxAgreementText)
            }

            return fragment
        }
    }


    private lateinit var agreementUrl: String
    private var checked: Boolean = false
    private var readOnly: Boolean = false
    private var checkboxAgreementText: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When an argument is missing, the URL falls back to an empty string, both flags fall back
        // to false, and the label stays null.
        agreementUrl = arguments?.getString(ARG_AGREEMENT_CONTENT_URL) ?: ""
        checked = arguments?.getBoolean(ARG_AGREEMENT_IS_CHECKED) ?: false
        readOnly = arguments?.getBoolean(ARG_AGREEMENT_READ_ONLY) ?: false
        checkboxAgreementText = arguments?.getString(ARG_AGREEMENT_CHECKBOX_TEXT)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_agreement, container, false)


    override fun onDestroyView() {
        // The chrome client is detached before super because its progress callback reaches the
        // fragment view with !!, and that view is about to go away.
        view?.findViewById<WebView>(R.id.webview_costumer_agreement)?.webChromeClient = null
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Listeners are bound before syncCheckBox so that a stored true state fires the
        // checked-change listener and enables keep; setChecked only notifies on an actual change,
        // so with false the keep button keeps its state from the layout.
        bindClickListeners()
        setupWebView()

        setCheckboxText(getCheckboxText())
        syncCheckBox()
    }

    private fun syncCheckBox() {
        view?.findViewById<AppCompatCheckBox>(R.id.check_box_accept_customer_agreement)?.isChecked =
            this.checked
    }


    private fun setCheckboxText(text: String) {
        view?.findViewById<AppCompatCheckBox>(
            R.id.check_box_accept_customer_agreement
        )?.text = text
    }


    /**
     * A label from the caller takes priority, and null falls back to the string resource.
     */
    private fun getCheckboxText() = checkboxAgreementText ?: getString(R.string.text_accepted_customer_agreement)


    private fun bindClickListeners() {
        view?.findViewById<AppCompatCheckBox>(R.id.check_box_accept_customer_agreement)
            ?.setOnCheckedChangeListener { compoundButton, isChecked ->
                onCheckboxChanged(
                    compoundButton,
                    isChecked
                )
            }
        view?.findViewById<AppCompatButton>(R.id.button_back)?.setOnClickListener { view ->
            onBackClicked(
                view
            )
        }
        view?.findViewById<AppCompatButton>(R.id.button_keep)?.setOnClickListener { view ->
            onKeepClicked(
                view
            )
        }
    }


    /**
     * The keep button is enabled exactly while the box is checked.
     */
    private fun onCheckboxChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        view?.findViewById<AppCompatButton>(R.id.button_keep)?.isEnabled = isChecked
    }

    private fun onBackClicked(view: View) {
        // This path finishes without calling setResult, so the caller gets the default
        // RESULT_CANCELED with no data.
        hostActivity()?.finish()
    }

    private fun onKeepClicked(view: View) {
        hostActivity()?.apply {
            val intent = Intent().apply {
                // The key comes from the activity's companion, and the box state is read at click
                // time, falling back to false if the view or the box is missing.
                putExtra(
                    WelmerelAgreementActivity.EXTRA_AGREEMENT_CHECK_RESULT,
                    this@AgreementFragment.view?.findViewById<AppCompatCheckBox>(R.id.check_box_accept_customer_agreement)?.isChecked
                        ?: false
                )
            }
            setResult(Activity.RESULT_OK, intent)
        }
        hostActivity()?.finish()
    }


    private fun setupWebView() {
        view?.findViewById<WebView>(R.id.webview_costumer_agreement)
            ?.loadUrl(agreementUrl)
        view?.findViewById<WebView>(R.id.webview_costumer_agreement)?.webChromeClient =
            object : WebChromeClient() {
                override fun onProgressChanged(view: WebView, progress: Int) {
                    // The bar is shown only when loading is under way and the bar is currently
                    // INVISIBLE, and the menu is set to hide 1000 ms later. For example, progress
                    // 10 with an INVISIBLE bar shows it, and a later progress of 40 only updates
                    // the bar value.
                    if (progress < 100 && this@AgreementFragment.view!!.findViewById<ProgressBar>(R.id.progressbar).visibility == View.INVISIBLE) {
                        (this@AgreementFragment.view!!.findViewById<ProgressBar>(R.id.progressbar)).visibility =
                            View.VISIBLE
                        setMenuGroupVisiblePostDelayed(false, 1000)
                    }

                    (this@AgreementFragment.view!!.findViewById<ProgressBar>(R.id.progressbar)).progress = progress

                    // At 100 the bar becomes GONE rather than INVISIBLE, so the show branch above
                    // no longer matches for this view, and the menu is scheduled to appear after
                    // 1000 ms.
                    if (progress == 100) {
                        (this@AgreementFragment.view!!.findViewById<ProgressBar>(R.id.progressbar)).visibility =
                            View.GONE
                        setMenuGroupVisiblePostDelayed(true, 1000)
                    }
                }
            }
        // AgreementWebViewClient returns true for every override request, so tapping a link in the
        // page does not navigate away.
        view?.findViewById<WebView>(R.id.webview_costumer_agreement)?.webViewClient =
            AgreementWebViewClient()
    }


    private fun setMenuGroupVisiblePostDelayed(b: Boolean, delay: Long) {
        // The runnable looks up the group again when it runs, so if the view is gone by then, the
        // null-checked lookup does nothing.
        Handler(Looper.getMainLooper()).postDelayed({ setMenuGroupVisible(b) }, delay)
    }

    // The menu stays hidden in read-only mode.
    private fun setMenuGroupVisible(visible: Boolean) {
        view?.findViewById<Group>(R.id.group_menu_agreement)?.visibility =
            if (visible && !readOnly) View.VISIBLE else View.GONE
    }


}
