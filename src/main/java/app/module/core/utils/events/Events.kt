package app.module.core.utils.events

/** On the app bus: a batch's code changed. */
class BatchCodeEvent(val batchCode: String?)

/** On the app bus: the homework list is to be loaded again. */
class HomeworkRefreshEvent

/** On the app bus: a player action for the pages that play videos, with its data. */
class RxEvent(val action: Any?, val data: Any?)
