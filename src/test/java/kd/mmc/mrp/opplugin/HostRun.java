package kd.mmc.mrp.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/** Does the host's part: hands records and an operate key to a validator and reads back each record's errors. */
public final class HostRun {

    public static List<List<String>> errors(AbstractValidator validator, String operateKey, DynamicObject... records) {
        ExtendedDataEntity[] dataEntities = Arrays.stream(records).map(ExtendedDataEntity::new)
                .toArray(ExtendedDataEntity[]::new);
        validator.setDataEntities(dataEntities);
        validator.setOperateKey(operateKey);
        validator.validate();
        return Arrays.stream(dataEntities).map(validator::getErrorMessages).collect(Collectors.toList());
    }

    private HostRun() {
    }
}
