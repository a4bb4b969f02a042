/*
 * Lists built-in sticker codes grouped into titled packs, and converts between message text and
 * local asset paths. parse pulls the code out of text that is exactly one token of the form
 * [sticker:code], and assetUri turns a code into a PNG path under the stickers asset folder. A
 * code taken from a message by parse can therefore be passed straight to assetUri to locate its
 * image.
 */
package com.rennolix.app.core.designsystem

/**
 * 内置贴纸资源定义（本地 asset 文件）。
 */
object Stickers {
    private const val ASSET_PREFIX = "file:///android_asset/stickers/"
    /**
     * Anchored at both ends, so the trimmed text must be the whole token; only lowercase hex
     * digits match, so [sticker:1F600] or [sticker:] yield no match.
     */
    private val STICKER_PATTERN = Regex("^\\[sticker:([0-9a-f]+)\\]$")

    /**
     * One group of stickers: a title and its ordered codes.
     */
    data class Pack(
        val title: String,
        val codes: List<String>
    )

    /**
     * Every code here is lowercase hex, the only form STICKER_PATTERN accepts.
     */
    val packs: List<Pack> = listOf(
        Pack(
            title = "表情",
            codes = listOf(
                "1f600",
                "1f601",
                "1f602",
                "1f603",
                "1f604",
                "1f606",
                "1f609",
                "1f60a",
                "1f60c",
                "1f60d",
                "1f60e",
                "1f611",
                "1f612",
                "1f614",
                "1f61c",
                "1f61d",
                "1f620",
                "1f621",
                "1f622",
                "1f625",
                "1f628",
                "1f62a",
                "1f62d",
                "1f630",
                "1f631",
                "1f633",
                "1f637",
                "1f642",
                "1f914",
                "1f923",
                "1f929",
                "1f970",
                "1f973",
                "1f97a"
            )
        ),
        Pack(
            title = "手势",
            codes = listOf(
                "1f44b",
                "1f44c",
                "1f44d",
                "1f44e",
                "1f44f",
                "1f446",
                "1f447",
                "1f448",
                "1f449",
                "1f4aa",
                "1f64c",
                "1f64f",
                "1f918",
                "1f91a",
                "1f91d",
                "1f91f"
            )
        ),
        Pack(
            title = "生活",
            codes = listOf(
            "2764",
            "1f494",
            "1f495",
            "1f496",
            "1f49b",
            "1f49a",
            "1f499",
            "1f49c",
            "1f48b",
            "1f389",
            "1f38a",
            "1f381",
            "1f388",
            "1f339",
            "1f33a",
            "1f33b",
            "1f34e",
            "1f353",
            "1f35c",
            "1f359",
            "1f37b",
            "1f955",
            "26bd",
            "1f3c0",
            "1f3af",
            "1f3b5",
            "1f3b6",
            "1f680",
            "1f3e0",
            "1f30a",
            "1f525",
            "1f4a5",
            "1f4a6",
            "26a1",
            "2b50",
            "1f31f",
            "2728",
            "1f4b0"
            )
        )
    )

    /**
     * Returns the code of a sticker token, or null for any other text. For example, "
     * [sticker:2764] " trims to [sticker:2764] and yields "2764", while "hi [sticker:2764]" yields
     * null.
     */
    fun parse(content: String): String? {
        val match = STICKER_PATTERN.matchEntire(content.trim()) ?: return null
        // Index 1 is the captured hex digits; index 0 would be the whole token.
        return match.groupValues[1]
    }

    fun assetUri(code: String): String {
        return "$ASSET_PREFIX$code.png"
    }
}
