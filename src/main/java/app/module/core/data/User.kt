package app.module.core.data

/** The signed-in user as the backend describes it. */
class User(val id: String?, val name: String?, val role: String?, val tutorId: String?, val organizationId: String?,
           val permissions: List<String>? = null)
