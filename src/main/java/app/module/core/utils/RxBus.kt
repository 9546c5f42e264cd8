package app.module.core.utils

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/** The app-wide event bus: screens send events and observe them by type. */
class RxBus {
    private val subject = PublishSubject.create<Any>()

    fun send(event: Any) = subject.onNext(event)

    fun toObservable(): Observable<Any> = subject
}
