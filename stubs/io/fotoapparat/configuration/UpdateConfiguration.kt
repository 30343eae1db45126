// Stand-in for Fotoapparat's configuration change (see io.fotoapparat.Fotoapparat): the flash mode.
package io.fotoapparat.configuration

import io.fotoapparat.selector.FlashMode

class UpdateConfiguration(val flashMode: FlashMode)
