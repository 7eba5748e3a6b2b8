/*
 * Pocket login screen that serves as the view for an injected LoginPresenter. It builds a fresh
 * user component, injects itself and attaches to the presenter. It then acts on presenter
 * callbacks by showing error toasts, opening URIs in the browser, or moving on to the bookmarks
 * list. The user component is cleared when the activity is destroyed.
 */
package com.jalnevex.leaninstapaper.auth

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.jalnevex.leaninstapaper.MyApplication
import com.jalnevex.leaninstapaper.R
import com.jalnevex.leaninstapaper.ui.bookmarkslist.BookmarksListActivity
import javax.inject.Inject

class PocketLoginActivity : AppCompatActivity(), PocketLoginView {

    @Inject
    lateinit var presenter: LoginPresenter

    override fun showError(messageId: Int) {
        Toast.makeText(this, messageId, Toast.LENGTH_LONG).show()
    }

    override fun openInBrowser(uri: Uri) {
        val customTabsIntent = Intent(Intent.ACTION_VIEW, uri)
        startActivity(customTabsIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must precede attachView because presenter is a lateinit field.
        MyApplication.createUserComponent().inject(this)
        setContentView(R.layout.activity_pocket_login)
        presenter.attachView(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView(this)
        MyApplication.clearUserComponent()
    }

    override fun onLoginSuccess() {
        // Creates the activity component before the bookmarks list starts.
        MyApplication.createActivityComponent()
        startActivity(Intent(this, BookmarksListActivity::class.java))
        // Finishing drops login from the back stack; onDestroy then clears the user component.
        finish()
    }
}
