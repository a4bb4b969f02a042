/*
 * Captures the screen's arguments once, then lets the Compose runtime call it with a composer and
 * a change mask so it can forward everything to recomposeMineNoteScreen.
 */
package com.rennolix.app.feature.profile

import androidx.compose.runtime.Composer

/** Holds the arguments of the mine-note screen and re-runs it with them when recomposed. */
class MineNoteScreenExternalSyntheticLambda9(
    val note: MineNote,
    val firstCallback: () -> Any?,
    val secondCallback: () -> Any?,
    val thirdCallback: () -> Any?,
    val firstHandler: (Any?) -> Any?,
    val secondHandler: (Any?) -> Any?,
    val fourthCallback: () -> Any?,
    val model: PersonalCenterViewModel,
    val changed: Int,
    val defaults: Int
) : (Composer, Int) -> Any? {

    /**
     * The changed and defaults masks are the ones captured at construction, while composerChanged
     * comes from this call; both kinds are passed on.
     */
    override fun invoke(composer: Composer, composerChanged: Int): Any? {
        return recomposeMineNoteScreen(
            note,
            firstCallback,
            secondCallback,
            thirdCallback,
            firstHandler,
            secondHandler,
            fourthCallback,
            model,
            changed,
            defaults,
            composer,
            composerChanged
        )
    }
}
