package app.module.core.ui.common

import app.module.core.ui.base.BaseFragment

/** The page of a tab whose screen the app does not know: nothing to show. */
class EmptyFragment : BaseFragment()
