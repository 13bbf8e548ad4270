<#if ioc_parameters??>
<#list ioc_parameters?keys?sort as key>
${key}=${ioc_parameters[key]}
</#list>
<#else>
Mcu.UserName=${MCU_TYPE}
ProjectManager.ProjectName=${projectName}
ProjectManager.TargetToolchain=${TARGET_TOOLCHAIN}
ProjectManager.FirmwarePackage=${TARGET_STM32FW}
MxCube.Version=${MxInfo.version}
MxDb.Version=${MxInfo.DB_version}
ADC1.ScanConvMode=${ScanConvMode_V.ENABLE}
</#if>
ExtraMW=MotorControl
VP_MotorControl_MC_ENABLED.Mode=MC_ENABLED
MotorControl.MCPack.mode=${MCPack.mode}
MotorControl.MCPack.root=${MCPack.root}
MotorControl.MCPack.firmware_version=${MCPack.firmware_version}
MotorControl.TargetDriver=${TARGET_DRIVER}
<#list updatedSet as key, value>
MotorControl.${key}=${value}
</#list>
