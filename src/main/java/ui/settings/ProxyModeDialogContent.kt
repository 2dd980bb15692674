/*
 * Renders a radio-style list of options, each with a value, a title and a description. The row
 * whose value equals selectedOption is marked selected and its title is drawn in medium weight.
 * The whole row is the tap target through selectable with the radio role. A tap uses a
 * ShareInviteAction built from the value and a lambda that calls onOptionSelected only with a
 * non-null argument. The caller owns the selection and must recompose with a new selectedOption
 * for the mark to move.
 */
package ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ui.lottery.ShareInviteAction

internal class ProxyModeDialogContent(
    private val options: List<Pair<Pair<String, String>, String>>,
    private val selectedOption: String,
    private val onOptionSelected: (String) -> Unit
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Column(
            verticalArrangement = Arrangement.Top
        ) {
            // Each option is destructured as ((value, title), description); only value is compared
            // and reported, while title and description are only displayed.
            options.forEach { (optionPair, description) ->
                val (value, title) = optionPair
                // Padding comes after selectable, so the 12dp vertical padding is part of the
                // tappable area.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = selectedOption == value,
                            onClick = ShareInviteAction(value, 1) { it?.let(onOptionSelected) },
                            role = Role.RadioButton
                        )
                        .padding(vertical = 12.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // A null onClick makes the RadioButton a display-only indicator, so taps are
                    // handled once, by the row.
                    RadioButton(
                        selected = selectedOption == value,
                        onClick = null
                    )
                    
                    Spacer(modifier = Modifier.width(12.dp))
                    
                    Column(
                        modifier = Modifier,
                        verticalArrangement = Arrangement.Top
                    ) {
                        Text(
                            text = title,
                            fontSize = 16.sp,
                            fontWeight = if (selectedOption == value) FontWeight.Medium else FontWeight.Normal
                        )
                        // The description uses onSurface at 0.6 alpha so it reads as secondary to
                        // the title.
                        Text(
                            text = description,
                            fontSize = 13.sp,
                            color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.6f),
                            lineHeight = 18.sp
                        )
                    }
                }
            }
        }
    }
}
