/*
 * Writes a list of crawled video comments to storage in one batch through VideoCommentService,
 * while the other interface methods return null.
 */
package com.zennerix.spider.deal.service.impl.persistence;

import com.zennerix.spider.constant.processor.ProcessorParameter;
import com.zennerix.spider.deal.dal.service.VideoCommentService;
import com.zennerix.spider.deal.facade.model.ContentDto;
import com.zennerix.spider.deal.facade.model.ContentVo;
import com.zennerix.spider.deal.model.RenewalModel;
import com.zennerix.spider.deal.model.dao.VideoComment;
import com.zennerix.spider.deal.service.PersistenceService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName VideoCommentPersistenceServiceImpl
 * @Description 新闻视频 评论 持久化服务实现
 */
@Service("VIDEOCOMMENT_PERSISTENCE")
public class VideoCommentPersistenceServiceImpl implements PersistenceService {

    @Autowired
    private VideoCommentService videoCommentService;

    @Override
    public Long persist(Object o, ProcessorParameter processorParameter){
        // Always 0, because the batch insert's result is not used; exceptions are printed to the
        // console rather than rethrown.
        Long  result = 0L;
        if(o instanceof List){
            try{
                List<VideoComment> videoCommentList = (List) o;
                videoCommentService.insertBatch(videoCommentList);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 重复校验
     * @param repeatField
     * @return
     */
    @Override
    public RenewalModel isRenewal(String repeatField) {
        // No repeat check exists for comments, so callers receive null.
        return null;
    }

    @Override
    public Integer updateStatus(Integer status, Long[] ids) {
        return null;
    }

    @Override
    public List<ContentVo> listContent(ContentDto contentDto) {
        return null;
    }

}
