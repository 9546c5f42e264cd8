/*
 * Shows a switch that starts on, matching the page's default of showing details, and passes each
 * change to the activity when the activity implements Listener; otherwise a change goes nowhere.
 */
package app.module.core.ui.common.profile.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.Fragment
import co.valmera.jrf.R

/** The profile's details toggle; its state goes to the host. */
class DetailsFragment : Fragment() {
    interface Listener {
        fun onToggleChanged(status: Boolean)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        Switch(requireContext()).apply {
            id = R.id.switchDetails
            setText(R.string.show_details)
            isChecked = true
            setOnCheckedChangeListener { _, checked -> (activity as? Listener)?.onToggleChanged(checked) }
        }
}
