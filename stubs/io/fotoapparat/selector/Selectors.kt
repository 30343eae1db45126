// Stand-in for Fotoapparat's selectors (see io.fotoapparat.Fotoapparat): the lens and flash modes
// that the app asks for.
package io.fotoapparat.selector

enum class LensPosition { BACK }

enum class FlashMode { OFF, TORCH }

fun back() = LensPosition.BACK

fun torch() = FlashMode.TORCH

fun off() = FlashMode.OFF
