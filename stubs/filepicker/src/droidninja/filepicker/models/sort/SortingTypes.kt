package droidninja.filepicker.models.sort

/** How the picker orders documents. */
enum class SortingTypes { NAME, NONE }
