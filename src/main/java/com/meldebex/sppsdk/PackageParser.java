/*
 * Decodes hex-string gamepad packets into button clicks and four touch slots scaled to the screen.
 * parse reads two button bitmask bytes and up to four x/y pairs, then classifies each slot against
 * the previous frame's coordinates, which are held in static lists shared by all instances. It
 * reports touches first and then clicks for set bits. A 50 ms timer, cancelled by each new packet,
 * replays an all-zero frame so that touches end when packets stop.
 */
package com.meldebex.sppsdk;

import android.app.Activity;
import android.os.Handler;
import android.view.Display;

import java.math.BigInteger;
import java.util.ArrayList;

//패키지 파서
public class PackageParser {
 /**
  * Console coordinate range that resizeCoordinate divides by to reach screen pixels.
  */
 private static final int console_size_x = 1277;
 private static final int console_size_y = 719;
 
 private static final int BEGAN = 0;
 private static final int MOVED = 1;
 private static final int ENDED = 2;
 private static final int NONE = -1;
 
 /**
  * Console units: a slot that moves less than 20 on both axes counts as MOVED, and a larger jump
  * counts as a new BEGAN.
  */
 private static final int diference = 20;
 
 /**
  * Static, so each constructor appends four more zeros, but only indices 0–3 are ever read.
  */
 private static ArrayList<Integer> previous_x = new ArrayList<Integer>();
 private static ArrayList<Integer> previous_y = new ArrayList<Integer>();
 private ArrayList<Integer> touchType = new ArrayList<Integer>();
 
 private ArrayList<Integer> x, y, slots;
 private Handler handler = new Handler();
 /**
  * Reuses slots from the last parse, so it relies on being posted only from parse.
  */
 private Runnable runnable = new Runnable() {
  @Override
  public void run() {
   x = new ArrayList<Integer>();
   y = new ArrayList<Integer>();
   for(int i = 0; i < 4; i++){
    x.add(0);
    y.add(0);
   }
   initTouchType();
   set_touch();
  }
 };
 
 private Activity parent;
 private OnGamePadEvent listener;
 
 public PackageParser(Activity parent, OnGamePadEvent listener){
  this.parent = parent;
  this.listener = listener;
  for(int i = 0; i < 4; i++){
   previous_x.add(0);
   previous_y.add(0);
   touchType.add(NONE);
  }
 }
 
 //패키지 파싱
 public void parse(String data){
  handler.removeCallbacksAndMessages(null);
  int axis = 0, slot = 0;
  x = new ArrayList<Integer>();
  y = new ArrayList<Integer>();
  slots = new ArrayList<Integer>();
  
  // Layout: chars 8–9 are buttons 1–8, 10–11 are buttons 9–16, 12–13 are the touch count, and from
  // 14 come 4-digit hex values alternating x and y, eight in all.
  String msb = hexToBin(data.substring(8, 10));
  String lsb = hexToBin(data.substring(10, 12));
  // Each touch takes 8 hex chars. For example, a count of 2 gives 2*8+14 = 30, so values at 14,
  // 18, 22 and 26 are read and 30 to 42 become zeros.
  int touch_end = Integer.parseInt(data.substring(12, 14), 16) * 8 + 14;
  for(int i = 14; i < 46; i += 4){
   // Slots past the touch count, or past a short packet, get 0: always four slots.
   if(i > 13 && i < 46){
    if(i < touch_end){
     // axis alternates 0,1: the first value of each pair is x and takes the next slot index, and
     // the second is y.
     if(axis < 1){ x.add(Integer.parseInt(data.substring(i, i + 4), 16)); slots.add(slot++); }
     else{ y.add(Integer.parseInt(data.substring(i, i + 4), 16)); }
     axis++;
    }else{
     if(axis < 1){ x.add(0); slots.add(slot++); }
     else{ y.add(0); }
     axis++;
    }
   }
   if(axis == 2) axis = 0;
  }
  // Classification must run before set_touch, which overwrites the previous coordinates it
  // compares against.
  initTouchType();
  set_touch();
  // The bits are read leftmost first, so "80" → "10000000" fires button 1, and the second byte
  // maps to 9–16.
  for(int i = 0; i < msb.length(); i++){
   if(msb.charAt(i) == '1'){
    addButtonTouch(i + 1);
   }
  }
  for(int i = 0; i < lsb.length(); i++){
   if(lsb.charAt(i) == '1'){
    addButtonTouch(i + 9);
   }
  }
  // Removed at the start of every parse, so it fires only 50 ms after the last packet.
  handler.postDelayed(runnable, 50);
 }

 
 private static String hexToBin(String s) {
  // Pads to 8 digits, e.g. "0A" → "1010" → "00001010".
  return String.format("%8s", new BigInteger(s, 16).toString(2)).replace(" ", "0");
 }

 
 //콘솔 좌표 모바일 스크린 좌표로 리사이징
 private Point resizeCoordinate(int x, int y){
  Display display = parent.getWindowManager().getDefaultDisplay();
  int mobile_size_x = display.getWidth();
  int mobile_size_y = display.getHeight();

  // Scales and mirrors each axis: on a 1080-wide screen x=0 gives 1080 and x=1277 gives 0.
  float d_x = Math.abs(mobile_size_x / (float)console_size_x * x - mobile_size_x);
  float d_y = Math.abs(mobile_size_y / (float)console_size_y * y - mobile_size_y);
  
  return new Point(d_x, d_y);
 }
 
 //리스너로 값 전송
 private void set_touch(){
  for(int i = 0; i < x.size(); i++){
   // An ended slot now reads 0,0, so its last nonzero position is taken from the previous lists
   // before they are overwritten.
   if(touchType.get(i) == ENDED){
    Point point = resizeCoordinate(previous_x.get(i), previous_y.get(i));
    listener.touch(touchType.get(i), slots.get(i), point.getX(), point.getY());
   }
   Point point = resizeCoordinate(x.get(i), y.get(i));
   previous_x.set(i, x.get(i));
   previous_y.set(i, y.get(i));

   // ENDED was already reported above, and NONE reports nothing.
   if(touchType.get(i) == NONE || touchType.get(i) == ENDED) continue;
   listener.touch(touchType.get(i), slots.get(i), point.getX(), point.getY());
  }
 }
 
 // 이전/현재 좌표에 N과 diference 비교하여 타입을 지정
 private void initTouchType(){
  // A slot counts as empty only when both coordinates are 0. For example, previous (500,300) to
  // (510,305) gives MOVED, to (600,300) gives BEGAN, to (0,0) gives ENDED, and unchanged gives
  // NONE.
  for(int i = 0; i < touchType.size(); i++){
   if(previous_x.get(i) == 0 && previous_y.get(i) == 0){
    if(!((x.get(i) == 0) && (y.get(i) == 0))){
     touchType.set(i, BEGAN);
    }else if((x.get(i) == 0) || (y.get(i) == 0)){
     touchType.set(i, NONE);
    }
   }else if(!((previous_x.get(i) == 0) && (previous_y.get(i) == 0)) && ((x.get(i) == 0) && (y.get(i) == 0))){
    touchType.set(i, ENDED);
   }else if(x.get(i).equals(previous_x.get(i)) && y.get(i).equals(previous_y.get(i))){
    touchType.set(i, NONE);
   }else if((Math.abs(x.get(i) - previous_x.get(i)) < diference) && (Math.abs(y.get(i) - previous_y.get(i)) < diference)){
    touchType.set(i, MOVED);
   }else if(x.get(i).equals(previous_x.get(i)) && y.get(i).equals(previous_y.get(i))){
	    touchType.set(i, ENDED);
   }else{
    touchType.set(i, BEGAN);
   }
  }
 }
 
 private void addButtonTouch(int button){
  listener.buttonClick(button);
 }
}
