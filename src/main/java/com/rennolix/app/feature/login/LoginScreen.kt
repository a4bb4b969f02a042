/*
 * Draws the login screen in Compose and sends the user's actions to LoginViewModel. The model's
 * uiState flow is collected into state, and that state decides which mode is shown (SMS, password
 * or phone binding), which controls are enabled and which notice appears at the bottom. A separate
 * loginSuccess flow is collected in a launched effect and turned into the onLoginSuccess callback.
 * Alipay login is split into two parts. The click handler asks the model to begin and then starts
 * AlipayAuthLauncher on the current Activity. AlipayOpenWatch observes that Activity's lifecycle
 * while alipayLoading is true and tells the model when Alipay did not open or when the user came
 * back without a result.
 */
package com.rennolix.app.feature.login

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.rennolix.app.R
import com.rennolix.app.core.designsystem.WarmCard
import com.rennolix.app.core.designsystem.YoubanMark
import com.rennolix.app.core.designsystem.warmBase
import com.rennolix.app.core.designsystem.warmCard
import com.rennolix.app.core.designsystem.warmIndigo
import com.rennolix.app.core.designsystem.warmInk
import com.rennolix.app.core.designsystem.warmInk2
import com.rennolix.app.core.designsystem.warmInk3
import com.rennolix.app.core.designsystem.warmLine
import com.rennolix.app.core.designsystem.warmOrange
import com.rennolix.app.core.designsystem.warmOrangeDeep
import com.rennolix.app.core.designsystem.warmOrangeSoft

/**
 * The caller decides what a successful login leads to: onLoginSuccess is invoked once for each
 * value the model emits on loginSuccess.
 */
@Composable
fun LoginScreen(
    loginViewModel: LoginViewModel = hiltViewModel(),
    onLoginSuccess: () -> Unit,
) {
    // The State object is kept alongside the delegated value because RegisterAccountLabel is
    // passed the holder itself rather than a UiState snapshot.
    val stateHolder = loginViewModel.uiState.collectAsStateWithLifecycle()
    val state by stateHolder
    val context = LocalContext.current
    // The effect is keyed on Unit, so collection starts once when the screen enters composition
    // and is cancelled when it leaves. Later recompositions do not restart it, so the
    // onLoginSuccess captured at that first launch is the one that gets called.
    LaunchedEffect(Unit) {
        loginViewModel.loginSuccess.collect {
            onLoginSuccess()
        }
    }

    // The watch is active only while alipayLoading is true. Each change of that flag disposes the
    // previous watch, removing its observer and pending runnables, before any new one is set up.
    AlipayOpenWatch(
        active = state.alipayLoading,
        context = context,
        model = loginViewModel,
    )

    // A model error always takes priority. Without one, an in-progress Alipay open shows its
    // opening notice, then a pending WeChat authorization shows its waiting notice, and null hides
    // the notice card. Example: error null, alipayLoading false and wechatAuthorizing true yields
    // the WeChat waiting text.
    val errorText = state.error
        ?: if (state.alipayLoading) {
            "正在打开支付宝…"
        } else {
            if (state.wechatAuthorizing) "正在等待微信授权…" else null
        }
    // Binding mode makes several changes: the tabs become a fixed title, the submit label changes,
    // the alternative login row is hidden, and the content is centered vertically instead of
    // spread between top and bottom.
    val binding = state.mode == LoginMode.BIND_PHONE
    // BoxWithConstraints supplies maxHeight, which the scrolling column below uses so it is never
    // shorter than the visible area.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(warmBase)
            .drawBehind {
                // Two faint radial glows fade to transparent at their radius: an orange one
                // centered at 20% of the width near the top, and an indigo one at 85%. drawBehind
                // comes before the insets and IME padding in the chain, so the glows also cover
                // the area under the system bars.
                drawRect(
                    Brush.radialGradient(
                        colors = listOf(warmOrange.copy(alpha = 0.12f), Color.Transparent),
                        center = Offset(size.width * 0.20f, 12.dp.toPx()),
                        radius = 195.dp.toPx(),
                    ),
                )
                drawRect(
                    Brush.radialGradient(
                        colors = listOf(warmIndigo.copy(alpha = 0.09f), Color.Transparent),
                        center = Offset(size.width * 0.85f, 16.dp.toPx()),
                        radius = 170.dp.toPx(),
                    ),
                )
            }
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .imePadding(),
    ) {
        // verticalScroll passes an unbounded height, and heightIn(min = maxHeight) still makes the
        // column at least one screen tall. That lets SpaceBetween push the header to the top and
        // the other-methods row to the bottom on tall screens, while taller content still scrolls.
        // The bottom padding grows from 30 to 74 dp while a notice is shown, leaving room for the
        // card drawn over the bottom edge.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .heightIn(min = maxHeight)
                .padding(
                    start = 20.dp,
                    top = 24.dp,
                    end = 20.dp,
                    bottom = if (errorText == null) 30.dp else 74.dp,
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = if (binding) Arrangement.spacedBy(20.dp, Alignment.CenterVertically) else Arrangement.SpaceBetween,
        ) {
            LoginHeader(Modifier.padding(bottom = 16.dp))
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .warmCard(RoundedCornerShape(22.dp))
                    .padding(20.dp),
                verticalArrangement = Arrangement.spacedBy(15.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Binding shows a fixed title instead of LoginModeTabs, so the mode cannot be
                // switched from this screen while a phone is being bound.
                if (binding) {
                    Text(
                        "绑定手机号",
                        color = warmInk,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Bold,
                    )
                } else {
                    LoginModeTabs(
                        mode = state.mode,
                        onModeChange = loginViewModel::onModeChange,
                    )
                }
                // LoginFields reads the whole UiState and wires each field straight to the model's
                // change handlers.
                LoginFields(state, loginViewModel)
                LoginAgreement(state.agreed, loginViewModel::onAgreedChange)
                // Enablement comes entirely from the model's canLogin. While loading, the label is
                // replaced by a spinner.
                LoginSubmit(
                    text = if (binding) "绑定并登录" else "立即进入有伴",
                    enabled = state.canLogin,
                    loading = state.loading,
                    onClick = { loginViewModel.login() },
                )
                // Password mode adds two text buttons under the submit button, both gated on
                // canLogin like the submit button. The first calls login directly. The second runs
                // whatever handler RegisterAction builds from the model.
                if (state.mode == LoginMode.PASSWORD) {
                    TextButton(
                        onClick = loginViewModel::login,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        enabled = state.canLogin,
                    ) {
                        Text("密码登录（测试）")
                    }
                    TextButton(
                        onClick = RegisterAction(loginViewModel),
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        enabled = state.canLogin,
                    ) {
                        RegisterAccountLabel(stateHolder)
                    }
                }
                // Unlike the submit button, this binding button ignores canLogin. It is enabled
                // whenever neither a login nor a code send is in progress.
                if (binding) {
                    TextButton(
                        onClick = loginViewModel::login,
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        enabled = !state.loading && !state.sending,
                    ) {
                        Text("绑定手机号（测试）")
                    }
                }
            }
            if (!binding) {
                // The WeChat authorizer gets the application context rather than the composition's
                // context.
                val wechatAuthorizer = WechatAuthorizer(context.applicationContext)
                // The Alipay handler proceeds only if beginAlipayLogin returns true. When no
                // Activity can be found by unwrapping the context, a Failed outcome is delivered
                // through onAlipayAuthOutcome, the same handler the launcher reports to, so the
                // model hears about the failure through one path either way.
                OtherLoginMethods(
                    onWechat = { loginViewModel.loginWithWechat(wechatAuthorizer) },
                    onAlipay = {
                        if (loginViewModel.beginAlipayLogin()) {
                            val activity = context.findActivity()
                            if (activity == null) {
                                loginViewModel.onAlipayAuthOutcome(
                                    AlipayAuthOutcome.Failed("支付宝授权失败，请重试"),
                                )
                            } else {
                                AlipayAuthLauncher.launch(activity, loginViewModel::onAlipayAuthOutcome)
                            }
                        }
                    },
                    onOneTap = loginViewModel::loginWithOneTap,
                )
                // This button is shown only while a WeChat authorization is pending, and it calls
                // cancelWechatLogin.
                if (state.wechatAuthorizing) {
                    TextButton(onClick = loginViewModel::cancelWechatLogin) {
                        Text("继续等待微信")
                    }
                }
            }
        }
        // The notice is a sibling of the scrolling column, aligned to the Box's bottom center, so
        // it stays in place while the content scrolls. It uses the error color only when the text
        // comes from state.error. The Alipay and WeChat progress notices use the normal ink color.
        // The test tag lets UI tests find it.
        if (errorText != null) {
            Text(
                text = errorText,
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(horizontal = 20.dp, vertical = 12.dp)
                    .warmCard(RoundedCornerShape(14.dp))
                    .padding(horizontal = 14.dp, vertical = 11.dp)
                    .testTag("login-notice"),
                color = if (state.error != null) {
                    MaterialTheme.colorScheme.error
                } else {
                    warmInk
                },
                fontSize = 13.sp,
            )
        }
    }
}

/**
 * FlowRow still requires the ExperimentalLayoutApi opt-in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun LoginHeader(
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The brand mark sits in a 56 dp card, with the name and the Latin wordmark stacked
            // beside it.
            Box(
                modifier = Modifier
                    .size(56.dp)
                    .warmCard(RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center,
            ) {
                YoubanMark(Modifier, 38.dp, false)
            }
            Column(
                verticalArrangement = Arrangement.spacedBy(3.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    "有伴",
                    color = warmInk,
                    fontSize = 26.sp,
                    fontWeight = FontWeight.ExtraBold,
                    lineHeight = 29.sp,
                )
                Text(
                    "RENNOLIX",
                    color = warmInk3,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.SemiBold,
                    letterSpacing = 2.sp,
                )
            }
        }
        Spacer(Modifier.height(12.dp))
        Text(
            text = stringResource(R.string.slogan),
            color = warmInk2,
            fontSize = 13.sp,
            fontWeight = FontWeight.Medium,
        )
        Spacer(Modifier.height(10.dp))
        // FlowRow wraps the three tags onto extra centered lines when the width runs out. A 999 dp
        // corner radius turns each tag into a pill whatever its height.
        FlowRow(
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            listOf("真人在线", "领队服务", "费用透明").forEach { tag ->
                Text(
                    text = tag,
                    modifier = Modifier
                        .warmCard(RoundedCornerShape(999.dp))
                        .padding(horizontal = 11.dp, vertical = 6.dp),
                    color = warmInk2,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
private fun LoginModeTabs(
    mode: LoginMode,
    onModeChange: (LoginMode) -> Unit,
) {
    val shape = LoginFieldShape
    // selectableGroup on the row, together with Role.Tab on each item, lets accessibility services
    // announce the items as a set of tabs. Only SMS and PASSWORD are offered, because the caller
    // never shows these tabs in binding mode.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .selectableGroup()
            .background(warmBase, shape)
            .border(1.dp, warmLine, shape)
            .padding(4.dp),
    ) {
        listOf(
            LoginMode.SMS to "短信登录",
            LoginMode.PASSWORD to "密码登录",
        ).forEach { (tabMode, label) ->
            val selected = mode == tabMode
            // weight(1f) gives both tabs equal width. clip comes before background and selectable,
            // so both the orange fill and the press ripple follow the 12 dp corners.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .heightIn(min = 39.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(if (selected) warmOrange else Color.Transparent)
                    .selectable(
                        selected = selected,
                        role = Role.Tab,
                        onClick = { onModeChange(tabMode) },
                    )
                    .padding(horizontal = 4.dp, vertical = 8.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    label,
                    color = if (selected) Color.White else warmInk2,
                    fontSize = 13.sp,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Medium,
                )
            }
        }
    }
}

@Composable
private fun LoginFields(
    state: LoginViewModel.UiState,
    model: LoginViewModel,
) {
    // Password mode edits state.account. SMS and BIND_PHONE both edit state.phone.
    val passwordMode = state.mode == LoginMode.PASSWORD
    val account = if (passwordMode) state.account else state.phone
    // Empty input is never marked invalid, so the error appears only once the user has typed
    // something. Validity itself comes from the model's accountValid or phoneValid. Example: the
    // phone "138" is non-empty, and with phoneValid false the field gets the error border and the
    // hint below turns red.
    val accountInvalid = account.isNotEmpty() && if (passwordMode) {
        !state.accountValid
    } else {
        !state.phoneValid
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // One field serves both modes, switching its value, handler, label and test tag with the
        // mode. The phone keyboard is used in both. The leading slot holds a 16 dp transparent
        // glyph that only takes up space, followed by the +86 prefix.
        LoginField(
            value = account,
            onValueChange = if (passwordMode) model::onAccountChange else model::onPhoneChange,
            label = if (passwordMode) "账号" else "手机号",
            tag = if (passwordMode) "login-account" else "login-phone",
            keyboardType = KeyboardType.Phone,
            isError = accountInvalid,
            leading = {
                Text("📵", modifier = Modifier.size(16.dp), color = Color.Transparent)
                Text(
                    "+86",
                    modifier = Modifier.padding(end = 8.dp),
                    color = warmInk,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            },
        )
        // The hint follows a fixed order: the invalid-number message first, then in binding mode a
        // sentence naming the provider (empty when bindingProvider is null), then the
        // password-mode note, and otherwise the SMS note about automatic registration.
        Text(
            text = when {
                accountInvalid -> "请输入11位中国大陆手机号"
                state.mode == LoginMode.BIND_PHONE -> {
                    "验证后将手机号绑定到当前${state.bindingProvider?.displayName.orEmpty()}账号"
                }
                passwordMode -> "账号为手机号"
                else -> "未注册的手机号验证成功后自动注册并登录"
            },
            modifier = Modifier.padding(horizontal = 3.dp),
            color = if (accountInvalid) MaterialTheme.colorScheme.error else warmInk3,
            fontSize = 11.sp,
        )
    }
    if (passwordMode) {
        LoginField(
            value = state.password,
            onValueChange = model::onPasswordChange,
            label = "密码",
            tag = "login-password",
            keyboardType = KeyboardType.Password,
            isError = false,
            visualTransformation = if (state.passwordVisible) {
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            trailing = {
                IconButton(
                    onClick = { model.onPasswordVisibleChange(!state.passwordVisible) },
                ) {
                    Text(
                        text = if (state.passwordVisible) "🙈" else "👁",
                        fontSize = 14.sp,
                    )
                }
            },
        )
    } else {
        // The label follows the model's countdown. At 42 it reads "42s 后重发"; at 0 or below it
        // switches back to the request-code label. The send action is a clickable Text that is
        // disabled and dimmed unless canSend is true.
        val sendLabel = if (state.countdown > 0) "${state.countdown}s 后重发" else "获取验证码"
        LoginField(
            value = state.code,
            onValueChange = model::onCodeChange,
            label = "请输入验证码",
            tag = "login-code",
            keyboardType = KeyboardType.NumberPassword,
            isError = false,
            trailing = {
                Text(
                    text = sendLabel,
                    modifier = Modifier
                        .testTag("login-send-code")
                        .clip(RoundedCornerShape(10.dp))
                        .background(warmOrangeSoft)
                        .clickable(
                            enabled = state.canSend,
                            role = Role.Button,
                            onClick = { model.sendCode() },
                        )
                        .padding(horizontal = 11.dp, vertical = 9.dp),
                    color = if (state.canSend) warmOrangeDeep else warmInk3,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                )
            },
        )
    }
}

/**
 * The label serves as the placeholder and also as the accessibility description, and tag
 * identifies the field in tests. The custom decoration makes the leading slot, text and trailing
 * slot look like one bordered rounded field at least 48 dp tall. The end padding narrows to 7 dp
 * when there is a trailing control.
 */
@Composable
private fun LoginField(
    value: String,
    onValueChange: (String) -> Unit,
    label: String,
    tag: String,
    keyboardType: KeyboardType,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    leading: (@Composable () -> Unit)? = null,
    trailing: (@Composable () -> Unit)? = null,
) {
    val textStyle = TextStyle(color = warmInk, fontSize = 14.sp, lineHeight = 20.sp)
    // isError only changes the border color. No error text is drawn here.
    val border = if (isError) MaterialTheme.colorScheme.error else LoginFieldBorder
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .testTag(tag)
            .semantics { contentDescription = label },
        textStyle = textStyle,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        singleLine = true,
        visualTransformation = visualTransformation,
        cursorBrush = SolidColor(warmOrangeDeep),
        decorationBox = { field ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 48.dp)
                    .background(warmBase, LoginFieldShape)
                    .border(1.dp, border, LoginFieldShape)
                    .padding(
                        start = 14.dp,
                        end = if (trailing != null) 7.dp else 14.dp,
                    ),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The order is leading slot, then the text area taking the remaining width through
                // weight(1f), then the trailing slot.
                leading?.invoke()
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .padding(vertical = 10.dp),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The placeholder is drawn in the same Box as the input, only while the value
                    // is empty, in the lighter ink. The decoration box must call field() exactly
                    // once for the text to render and accept input.
                    if (value.isEmpty()) {
                        Text(label, style = textStyle.copy(color = warmInk3))
                    }
                    field()
                }
                trailing?.invoke()
            }
        },
    )
}

@Composable
private fun LoginAgreement(
    agreed: Boolean,
    onAgreedChange: (Boolean) -> Unit,
) {
    // The whole row is toggleable, and the Checkbox gets onCheckedChange = null. The box itself
    // therefore handles no clicks: tapping anywhere on the row flips the value through
    // onAgreedChange, and accessibility services treat the row as a single checkbox.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 36.dp)
            .toggleable(
                value = agreed,
                role = Role.Checkbox,
                onValueChange = onAgreedChange,
            ),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = agreed,
            onCheckedChange = null,
            modifier = Modifier.size(20.dp),
            colors = CheckboxDefaults.colors(
                checkedColor = warmOrange,
                uncheckedColor = warmInk3,
            ),
        )
        // The two document titles are only colored and bolded. They have no click targets of their
        // own.
        Text(
            text = buildAnnotatedString {
                append("已阅读并同意")
                withStyle(SpanStyle(color = warmIndigo, fontWeight = FontWeight.Medium)) {
                    append("《用户协议》")
                }
                append("与")
                withStyle(SpanStyle(color = warmIndigo, fontWeight = FontWeight.Medium)) {
                    append("《隐私政策》")
                }
            },
            color = warmInk2,
            fontSize = 11.sp,
        )
    }
}

@Composable
private fun LoginSubmit(
    text: String,
    enabled: Boolean,
    loading: Boolean,
    onClick: () -> Unit,
) {
    // The bright gradient is used when the button is enabled or loading. A button that is loading
    // but not enabled therefore still looks active and shows the spinner, yet clickable stays off
    // because it follows enabled alone.
    val background = if (enabled || loading) {
        listOf(warmOrange, Color(0xFFFF946B))
    } else {
        listOf(Color(0xFFF7AA90), Color(0xFFF7BAA2))
    }
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clip(CircleShape)
            .background(Brush.horizontalGradient(background))
            .clickable(enabled = enabled, role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = Color.White,
                strokeWidth = 2.dp,
            )
        } else {
            Text(
                text,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun OtherLoginMethods(
    onWechat: () -> Unit,
    onAlipay: () -> Unit,
    onOneTap: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 18.dp),
        verticalArrangement = Arrangement.spacedBy(13.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 15.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            HorizontalDivider(modifier = Modifier.weight(1f), color = LoginFieldBorder)
            Text("其他登录方式", color = warmInk3, fontSize = 11.sp)
            HorizontalDivider(modifier = Modifier.weight(1f), color = LoginFieldBorder)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(28.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {
            AlternativeLogin("微信", onWechat) {
                Text("💬", modifier = Modifier.size(19.dp))
            }
            AlternativeLogin("支付宝", onAlipay) {
                Text("💳", modifier = Modifier.size(19.dp))
            }
            // The one-tap entry shows an extra note under its label, but its click still calls
            // onOneTap like the others.
            AlternativeLogin("一键登录", onOneTap, note = "未开通") {
                Text("📱", modifier = Modifier.size(20.dp))
            }
        }
    }
}

@Composable
private fun AlternativeLogin(
    label: String,
    onClick: () -> Unit,
    note: String? = null,
    icon: @Composable () -> Unit,
) {
    // Clipping before clickable keeps the ripple inside the 12 dp corners. The whole column,
    // meaning icon, label and note, is one touch target.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 3.dp, vertical = 2.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(3.dp),
    ) {
        val shape = RoundedCornerShape(14.dp)
        Box(
            modifier = Modifier
                .size(44.dp)
                .background(WarmCard, shape)
                .border(1.dp, warmLine, shape),
            contentAlignment = Alignment.Center,
        ) {
            icon()
        }
        Text(label, color = warmInk2, fontSize = 11.sp)
        if (note != null) {
            Text(note, color = warmInk3, fontSize = 10.sp)
        }
    }
}

@Composable
private fun AlipayOpenWatch(
    active: Boolean,
    context: Context,
    model: LoginViewModel,
) {
    // Nothing is registered while inactive. When active, the watch needs three things: an Activity
    // unwrapped from the context, that Activity acting as a LifecycleOwner, and a window decor
    // view to post delayed checks on. If any of them is missing, the effect does nothing.
    DisposableEffect(active) {
        if (!active) {
            onDispose { }
        } else {
            val activity = context.findActivity()
            val owner = activity as? LifecycleOwner
            val view: View? = activity?.window?.decorView
            if (activity != null && owner != null && view != null) {
                // If the app is never stopped shortly after launching, Alipay did not open;
                // if it is stopped and then resumed, the user came back without an auth result.
                var leftApp = false
                val cameBack = Runnable { model.onAlipayCameBackWithoutResult() }
                // After an ON_STOP has been seen, ON_RESUME schedules cameBack 600 ms later. If
                // alipayLoading turns false within that time, the effect is disposed and
                // removeCallbacks drops cameBack. So only a return that brings no outcome reaches
                // the model.
                val observer = LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_STOP) {
                        leftApp = true
                    }
                    if (event == Lifecycle.Event.ON_RESUME && leftApp) {
                        view.postDelayed(cameBack, 600L)
                    }
                }
                // The check runs 1200 ms after the watch starts and reports only if no ON_STOP has
                // arrived by then. Example: Alipay comes to the front at 300 ms, ON_STOP sets
                // leftApp, and the check at 1200 ms does nothing.
                val didNotOpen = Runnable {
                    if (!leftApp) {
                        model.onAlipayDidNotOpen()
                    }
                }
                // A newly added observer is replayed the events up to the current state, including
                // ON_RESUME if the Activity is resumed. With leftApp still false, that replayed
                // resume schedules nothing.
                owner.lifecycle.addObserver(observer)
                view.postDelayed(didNotOpen, 1200L)
                // Disposal removes the observer and both runnables. Neither callback can fire
                // after alipayLoading turns false or the screen leaves composition.
                onDispose {
                    owner.lifecycle.removeObserver(observer)
                    view.removeCallbacks(didNotOpen)
                    view.removeCallbacks(cameBack)
                }
            } else {
                onDispose { }
            }
        }
    }
}

/**
 * Follows the baseContext chain through each ContextWrapper and returns the first Activity found.
 * It returns null once the chain reaches a context that is not a wrapper, for example when
 * starting from the application context.
 */
private fun Context.findActivity(): Activity? {
    var current: Context = this
    while (current is ContextWrapper) {
        if (current is Activity) {
            return current
        }
        current = current.baseContext
    }
    return null
}

/**
 * LoginFieldBorder is shared by the normal field border and the divider lines. LoginFieldShape is
 * shared by the mode tabs' track and every input field.
 */
private val LoginFieldBorder = Color(0xFFEAE5DD)
private val LoginFieldShape = RoundedCornerShape(16.dp)
