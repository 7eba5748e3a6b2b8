/*
 * Checks that addTo registers a disposable with a CompositeDisposable, so disposing the composite
 * disposes it too.
 */
package extensions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import org.junit.Assert.assertTrue
import org.junit.Test

class CompositeExtensionsTest {

    @Test
    fun addedDisposableIsDisposedWithTheComposite() {
        val composite = CompositeDisposable()
        val disposable = Disposables.empty()
        disposable.addTo(composite)
        composite.dispose()
        assertTrue(disposable.isDisposed)
    }
}
