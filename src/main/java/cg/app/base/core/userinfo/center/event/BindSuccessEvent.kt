package cg.app.base.core.userinfo.center.event

/** Posted on the bus once a CG account is bound to the signed-in user. */
class BindSuccessEvent(val cgAccountName: String)
