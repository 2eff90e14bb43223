/*
 * Declares the AudioFileUtil class, which has no members, state or behavior.
 */
package com.prisania.abcplugin.eval.utils

class AudioFileUtil
