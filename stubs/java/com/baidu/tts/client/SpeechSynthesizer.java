/*
 * Stand-in for the Baidu TTS SDK (com.baidu.tts.client), which no package registry serves.
 * com.norlafen.code.util.TTSUtils names this class only as the type of an unused field (it
 * speaks through com.norlafen.code.voice.Speech over Android's TextToSpeech), so the stand-in has
 * no members.
 */
package com.baidu.tts.client;

public class SpeechSynthesizer {
}
