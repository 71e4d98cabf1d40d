// Stand-in for the panorama render SDK's view state of one player (com.brinovio.lib.PlayerMatrixState):
// its 4x4 view matrix and its distance (zoom) along Z.
package com.brinovio.lib;

public class PlayerMatrixState {
    public float[] mat = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    public float translateZ;

    public float[] getMat() {
        return mat;
    }

    public void setMat(float[] mat) {
        this.mat = mat;
    }

    public float getTranslateZ() {
        return translateZ;
    }

    public void setTranslateZ(float translateZ) {
        this.translateZ = translateZ;
    }
}
