package app.module.core.utils.events

/** On the app bus: a batch's code changed. */
class BatchCodeEvent(val batchCode: String?)

/** On the app bus: the homework list is to be loaded again. */
class HomeworkRefreshEvent
