/*
 * Views with a settable float scale and integer field of view.
 */
package com.valdaren.galaxyin3d;

interface Scalable {
    public void setScale(float scale);
                
    public float getScale();
                
    public void setFOV(int fov);
}
