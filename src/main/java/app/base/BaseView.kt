package app.base

/**
 * Marker for the screens a [BasePresenter] drives.
 */
interface BaseView
