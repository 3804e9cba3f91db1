package app.lib.sdk.core.gaming

import app.base.activity.GameFragment

/** The cloud-phone game screen as a fragment of HomeActivity (arguments: "request"). */
class MobileFragment : GameFragment()
