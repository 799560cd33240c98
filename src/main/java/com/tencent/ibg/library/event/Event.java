package com.tencent.ibg.library.event;

/**
 * 作为Event必须继承此接口
 **/
public interface Event {

    /*
      例如:
      public interface NetWorkEvent extends Event {
          void notifyNetWorkStateChanged(State state);
      }
     */
}
