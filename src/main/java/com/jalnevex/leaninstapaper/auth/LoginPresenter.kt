/*
 * Presenter contract for the Pocket login screen, adding nothing to BasePresenter.
 */
package com.jalnevex.leaninstapaper.auth

import app.base.BasePresenter

interface LoginPresenter : BasePresenter<PocketLoginView>
