/*
 * A presenter contract for attaching and detaching a view of type V.
 */
package app.base

interface BasePresenter<in V : BaseView> {
    fun attachView(view: V)

    fun detachView(view: V)
}
