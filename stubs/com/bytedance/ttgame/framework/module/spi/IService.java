// Stand-in for the game SDK's IService: the marker of the interfaces ServiceManager hands out.
package com.bytedance.ttgame.framework.module.spi;

public interface IService {
}
