package com.tencent.ibg.library.event;

/**
 * 事件注册器接口
 **/
public interface EventRegistry<IConcreteEvent extends Event> {

     /**
      * 增加事件
      * @param event
      */
     void addEventHandler(IConcreteEvent event);

     /**
      * 增加事件
      * @param target
      */
     void addEventHandler(Object target);

     /**
      * 删除事件
      * @param event
      */
     void removeEventHandler(IConcreteEvent event);

     /**
      * 删除事件
      * @param target
      */
     void removeEventHandler(Object target);

     /**
      * 删除所有事件
      */
     void removeAllEventHandler();
}
