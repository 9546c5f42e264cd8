package co.valmera.app.ui.student.batchdetails.homework

import co.valmera.app.ui.tutor.batchdetails.homework.detail.HomeworkDetailActivity

/** A student's view of a homework: the same details as the tutor's. */
class StudentHomeworkDetailActivity : HomeworkDetailActivity()
