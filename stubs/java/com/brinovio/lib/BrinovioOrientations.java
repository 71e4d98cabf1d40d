// Stand-in for the panorama render SDK's screen orientations (com.brinovio.lib.BrinovioOrientations).
package com.brinovio.lib;

public enum BrinovioOrientations {
    RENDER_PPORTRAIT, RENDER_ANTI_CLOCKWISE, RENDER_CLOCKWISE
}
