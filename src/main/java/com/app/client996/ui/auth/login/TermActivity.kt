/*
 * Shows either the privacy policy or the terms of use, chosen by the is_privacy extra. It asks
 * AuthViewModel for the matching text and renders the returned description in a WebView.
 */
package com.app.client996.ui.auth.login

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.Observer

import com.app.client996.R
import com.app.client996.ui.BaseActivity
import com.app.client996.ui.auth.AuthViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class TermActivity : BaseActivity() {
    private val viewModel: AuthViewModel by viewModel()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_term)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            finish()
        }
        initViewModels()
    }

    private fun initViewModels() {
        // A missing extra defaults to true, so the privacy text is shown.
        if(intent.getBooleanExtra("is_privacy",true)) {
            viewModel.getPrivacy()
            findViewById<TextView>(R.id.title1).text = "Политика конфиденциальности"
        }
        else{
            viewModel.getTerms()
            findViewById<TextView>(R.id.title1).text = "Правила использования"

        }
        // The request is sent before the observers attach; LiveData hands an observer its latest
        // value once it becomes active, so an early result still arrives.
        viewModel.loadingVisibility.observe(this, Observer { value ->
            if (value) showDialog() else hideDialog()

        })

        // Each emission reloads the WebView with the description wrapped in html tags and no base
        // URL.
        viewModel.successTermLiveData.observe(this, Observer { value ->
            findViewById<WebView>(R.id.web).loadDataWithBaseURL(null,"<html>"+value.description+"</html>","text/html","UTF-8", null);

        })
    }
}
