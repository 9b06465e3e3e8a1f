/*
 * Maps a stored virtual user source record onto the parameter object used by the integration
 * layer. It copies nine fields one to one, except that the source's name becomes nickname.
 */
package com.zennerix.spider.manager.convert;

import com.zennerix.spider.manager.integration.param.VirtualUserSourceParam;
import com.zennerix.spider.manager.model.dao.VirtualUserSource;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

/**
 * Because it is a Spring component implementing Converter, it can be injected or registered with a
 * conversion service.
 */
@Component
public class VirtualUserParamConvert implements Converter<VirtualUserSource,VirtualUserSourceParam> {

    @Override
    public VirtualUserSourceParam convert(VirtualUserSource virtualUserSource) {
        // A null argument fails with NullPointerException at the first getter call.
        return VirtualUserSourceParam.builder()
                .nickname(virtualUserSource.getName())
                .ageGroup(virtualUserSource.getAgeGroup())
                .headImg(virtualUserSource.getHeadImg())
                .house(virtualUserSource.getHouse())
                .marry(virtualUserSource.getMarry())
                .remark(virtualUserSource.getRemark())
                .sex(virtualUserSource.getSex())
                .type(virtualUserSource.getType())
                .work(virtualUserSource.getWork())
                .build();
    }
}
