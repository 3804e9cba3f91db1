package app.base.activity

import app.fragment.BaseMiniFragment

/** A BaseMiniFragment that shows a running game; a host opens at most one of each kind. */
open class GameFragment : BaseMiniFragment()
