// Stand-in for the sibling Outlook module's item details: a whole feature of that module, so it logs the request and answers nothing.
package com.company.office365.outlook.handler;

import com.company.core.handler.AbstractVoidHandler;
import com.company.core.util.ProtobufUtil;
import com.company.office365.outlook.data.OutlookSessionFactory;

public class DetailInfoHandler extends AbstractVoidHandler<OutlookSessionFactory<?, ?>> {

    @Override
    protected void voidHandle() {
        getSessionFactory().info("Stand-in: detailed info of the requested items {} not served",
                ProtobufUtil.getExports(getSessionFactory()).stream()
                        .flatMap(export -> export.getObjectsList().stream()).toList());
    }
}
