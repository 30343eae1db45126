/*
 * Measuring steps in flow order, each pairing a text resource with the id of the view to show;
 * MainViewModel compares their ordinals.
 */
package com.teltalix.boulometregratuit

enum class StepEnum(val text: Int, val viewToShow: Int = R.id.validate_jack_text) {
    START(R.string.incline_phone),
    TAKE_PHOTO(R.string.take_photo, R.id.take_photo),
    PLACE_DOT(R.string.place_jack),
    GROW_CIRCLE(R.string.grow_circle);
}
