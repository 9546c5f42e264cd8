package app.module.core.utils

import co.valmera.app.data.model.base.NameId

/** The names of the items, comma separated. */
fun List<NameId>.joinNames() = joinToString(", ") { it.name }

/** The names of the selected items, comma separated. */
fun List<NameId>.selectedNames() = filter { it.isSelected }.joinNames()
