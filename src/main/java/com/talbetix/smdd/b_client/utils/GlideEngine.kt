package com.talbetix.smdd.b_client.utils

import com.luck.picture.lib.engine.ImageEngine

/**
 * The image engine handed to PictureSelector; one instance serves every picker.
 */
class GlideEngine private constructor() : ImageEngine {

    companion object {
        private val instance: GlideEngine by lazy { GlideEngine() }

        fun createGlideEngine(): GlideEngine = instance
    }
}
