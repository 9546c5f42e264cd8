/*
 * Shows a search field and passes its whole text after every change to the activity when the
 * activity implements Listener; an emptied field passes empty text, and otherwise a change goes
 * nowhere.
 */
package app.module.core.ui.common.profile.options

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.Fragment
import co.valmera.jrf.R

/** The profile's search field; its text goes to the host. */
class OptionsFragment : Fragment() {
    interface Listener {
        fun onQueryChanged(name: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        EditText(requireContext()).apply {
            id = R.id.etProfileSearch
            setHint(R.string.search_by_name)
            doAfterTextChanged { (activity as? Listener)?.onQueryChanged(it.toString()) }
        }
}
