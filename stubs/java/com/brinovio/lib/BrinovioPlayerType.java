// Stand-in for the panorama render SDK's view modes (com.brinovio.lib.BrinovioPlayerType).
package com.brinovio.lib;

public enum BrinovioPlayerType {
    RENDERBALL, RENDERWIDESCREEN, RENDERSMALLPLANET, RENDERVR, RENDERBALLFOURSCREEN
}
