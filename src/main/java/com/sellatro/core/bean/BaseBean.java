package com.sellatro.core.bean;

import java.io.Serializable;

/**
 * @scene: bean 对象基类
 */
public class BaseBean implements Serializable{

}
