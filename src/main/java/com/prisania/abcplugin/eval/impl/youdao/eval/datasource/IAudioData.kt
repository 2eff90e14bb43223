/*
 * Declares a marker interface for audio data; it has no members.
 */
package com.prisania.abcplugin.eval.impl.youdao.eval.datasource

interface IAudioData
