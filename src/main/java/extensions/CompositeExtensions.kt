package extensions

import d7.b_2
import d7.c_2

/**
 * Adds this to composite so it is handled together with the composite's other entries.
 */
fun c_2.addTo(composite: b_2) {
    composite.c(this)
}
