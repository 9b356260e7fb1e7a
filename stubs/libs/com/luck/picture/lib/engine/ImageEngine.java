// Stand-in for the PictureSelector 2.5.x library (outside code that can't be had here): only the members this app calls.
package com.luck.picture.lib.engine;

/**
 * The image loader handed to the picker. The stand-in hands picking to the system's content
 * picker, which shows the images itself, so it asks nothing of the engine.
 */
public interface ImageEngine {
}
