/*
 * Screen control flags; each defaults to true, so an omitted argument enables it.
 */
package app.workdata

data class WorkDataContainerView(
    val showProgress: Boolean = true,
    val showPause: Boolean = true,
    val showModeSelector: Boolean = true,
    val showBack: Boolean = true,
    val canSubmit: Boolean = true,
)
