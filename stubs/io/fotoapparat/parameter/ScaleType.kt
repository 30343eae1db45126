// Stand-in for Fotoapparat's preview scale types (see io.fotoapparat.Fotoapparat).
package io.fotoapparat.parameter

enum class ScaleType {
    /**
     * The library also offers CenterInside.
     */
    CenterCrop
}
