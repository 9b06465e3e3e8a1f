/*
 * Holds the nick shown for the user of each NianGaoVideo.
 */
package com.zennerix.spider.deal.model.niangao;

import lombok.Data;

@Data
public class NianGaoUser {
    private String nick;
}
