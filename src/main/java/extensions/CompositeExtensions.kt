/*
 * Chains a Disposable into a CompositeDisposable, which then disposes it alongside the rest.
 */
package extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

fun Disposable.addTo(composite: CompositeDisposable) {
    composite.add(this)
}
