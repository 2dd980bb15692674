/*
 * Renders an issue-report form, or a confirmation view in its place once showSuccess is true. All
 * state lives in MutableState arguments owned by the caller, so this composable only reads and
 * writes them and recomposes when they change. The caller decides when to flip showSuccess.
 */
package ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * selectedType must equal one of the issueTypes entries for a radio button to show as checked; any
 * other value leaves every row unselected.
 */
@Composable
fun ReportIssueContent(
    showSuccess: MutableState<Boolean>,
    issueTypes: List<String>,
    feedbackText: MutableState<String>,
    selectedType: MutableState<String>
) {
    // The success branch replaces the form entirely, so the typed text and the selection stay in
    // state but are no longer shown.
    if (showSuccess.value) {
        Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
            Icon(
                Icons.Default.CheckCircle,
                null,
                Modifier.size(48.dp),
                Color(0xFF4CAF50)
            )
            Spacer(Modifier.height(8.dp))
            Text("感谢反馈，我们会尽快处理！", fontWeight = FontWeight.Medium)
        }
    } else {
        Column(verticalArrangement = Arrangement.Top) {
            Text("问题类型", fontSize = 14.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(8.dp))
            // Builds one radio row per type. The row's selectable modifier and the RadioButton
            // both write the same state, so tapping either the label or the button selects that
            // type.
            val issueTypeRow: @Composable (String) -> Unit = { type ->
                val selectedValue = selectedType.value == type
                val rowMod = Modifier
                    .fillMaxWidth()
                    .selectable(
                        selectedValue,
                        role = Role.RadioButton,
                        onClick = { selectedType.value = type }
                    )
                    .padding(vertical = 4.dp)
                Row(rowMod, verticalAlignment = Alignment.CenterVertically) {
                    RadioButton(selectedValue, { selectedType.value = type })
                    Spacer(Modifier.width(8.dp))
                    Text(type, fontSize = 14.sp)
                }
            }
            // Rows follow the order of issueTypes; an empty list shows only the heading and the
            // text field.
            for (type in issueTypes) issueTypeRow(type)
            Spacer(Modifier.height(12.dp))
            // The field has a fixed 100dp height with maxLines capped at 5, and every keystroke is
            // written straight into feedbackText.
            OutlinedTextField(
                feedbackText.value,
                { feedbackText.value = it },
                modifier = Modifier.fillMaxWidth().height(100.dp),
                label = SettingsComposables.feedbackFieldLabel,
                maxLines = 5
            )
        }
    }
}
