/*
 * Shows a commitment card that keeps no state of its own. The caller holds `checked` and
 * `submitting`, and the card reports each tap back through `onCheckedChange` or `onConfirm`. The
 * box must be ticked before confirming is possible, and the tick is locked while a submission is
 * in progress.
 */
package com.rennolix.app.feature.compliance

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import com.rennolix.app.core.designsystem.RennolixButton
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.rennolixCard

/**
 * 无犯罪记录承诺：展示服务端给的承诺原文，勾选后才能确认；提交中按钮转圈且不可再点。
 */
@Composable
fun NoCrimeCommitmentCard(
    commitmentText: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    submitting: Boolean,
    onConfirm: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier.rennolixCard().padding(Spacing.l)) {
        Text("无犯罪记录承诺", style = RennolixType.cardTitle)
        Text(commitmentText, Modifier.padding(vertical = Spacing.s), style = RennolixType.body)
        // The whole row is one toggleable target, so tapping the sentence flips the box as well.
        // While `submitting` is true, the row stops accepting taps.
        Row(
            Modifier
                .fillMaxWidth()
                .toggleable(checked, enabled = !submitting, role = Role.Checkbox, onValueChange = onCheckedChange),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // `onCheckedChange` is null so the checkbox draws state only and takes no clicks
            // itself. This leaves the row's toggleable as the single handler, and one tap yields
            // one `onCheckedChange` call.
            Checkbox(checked = checked, onCheckedChange = null, enabled = !submitting)
            Text("我已阅读并承诺以上内容属实", style = RennolixType.caption)
        }
        // `enabled` follows `checked` alone, and `submitting` reaches the button only as
        // `loading`.
        RennolixButton(
            text = "确认承诺",
            onClick = onConfirm,
            modifier = Modifier.fillMaxWidth().padding(top = Spacing.s),
            enabled = checked,
            loading = submitting,
        )
    }
}
