/*
 * Lowercase top-level vals holding the same Color values as the capitalized tokens, plus accent
 * and warmTertiary, which reuse Brand and WarmInk3 under role names.
 */
package com.rennolix.app.core.designsystem

/*
 * 小写别名：调用方按这些名字取 Theme.kt 中的同一组颜色。
 * 放在单独文件里，JVM 上与大写名的取值方法不同名（ThemeTokensKt 与 ThemeKt）。
 */
val ink = Ink
val ink2 = Ink2
val ink3 = Ink3
val paper = Paper
val card = Card
val line = Line
val brand = Brand
val brandPress = BrandPress
val brandSoft = BrandSoft
val onBrand = OnBrand
val trust = Trust
val warn = Warn
val risk = Risk
val warmBase = WarmBase
val warmCard = WarmCard
val warmLine = WarmLine
val warmFill = WarmFill
val warmInk = WarmInk
val warmInk2 = WarmInk2
val warmInk3 = WarmInk3
val warmOrange = WarmOrange
val warmOrangeSoft = WarmOrangeSoft
val warmOrangeDeep = WarmOrangeDeep
val warmAction = WarmAction
val warmIndigo = WarmIndigo
val warmIndigoSoft = WarmIndigoSoft
val warmGreen = WarmGreen

/** 用户气泡底色（其上是白字） */
val accent = Brand

/** 次要说明文字 */
val warmTertiary = WarmInk3
