/*
 * Shows a read-only page explaining the current conditions for personal listing and taking orders,
 * with a back button. providerOnboardingParagraphs builds four fixed paragraphs. Only the second
 * varies: it quotes the server message, trimmed, or a default sentence when that message is blank.
 * The screen renders them in order in a scrolling column and calls onBack from the button. It
 * sends no requests.
 */
package com.rennolix.app.feature.profile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.rennolix.app.core.designsystem.RennolixType
import com.rennolix.app.core.designsystem.Spacing
import com.rennolix.app.core.designsystem.ink
import com.rennolix.app.core.designsystem.paper

/**
 * Example: message "  " yields the default sentence after the prefix; " ok " yields "ok".
 */
fun providerOnboardingParagraphs(message: String): List<String> = listOf(
    "个人发布挂牌和个人接单已经改为：账号实名 VERIFIED，并且当前版本的无犯罪记录承诺已确认。不再看服务方档案是否 ACTIVE。",
    "服务端原文：${message.trim().ifEmpty { "个人发布和接单已经改为实名与无犯罪承诺" }}",
    "本页不提交入驻材料。POST /user/provider-profile 仍是规划接口，本页不调用它，也不会把档案改成 ACTIVE。",
    "企业或商家资质入驻另行开放，本轮没有入口。",
)

@Composable
fun ProviderOnboardingScreen(message: String, onBack: () -> Unit) {
    Scaffold(
        topBar = { RennolixTopBar(title = "挂牌发布条件") },
        containerColor = paper,
    ) { padding ->
        val modifier = Modifier
            .fillMaxSize()
            .padding(padding)
            .verticalScroll(rememberScrollState())
            .padding(Spacing.L)
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            providerOnboardingParagraphs(message).forEach {
                Text(
                    text = it,
                    modifier = Modifier.padding(bottom = Spacing.M),
                    color = ink,
                    style = RennolixType.body,
                )
            }
            // Full-width button after the last paragraph, reached by scrolling on long text.
            Button(
                onClick = onBack,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text("返回")
            }
        }
    }
}
