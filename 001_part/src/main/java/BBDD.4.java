import java.util.Calendar;
import java.util.Vector;

import org.eclipse.swt.graphics.Point;

public class BBDD {
	
	public static void ejecutaSqlUpdateTextDemorado() {
		String sql = null;
		int ejecucion = -1;
		
		//Comprobar si se ha rellenado el control y el identificador
		if (TextoDemorado.clase != null && TextoDemorado.sqlId1 != null) {
			//Dependiendo del campo a actualizar se va a usar un SQL u otro
			if (PCuaderno.MiPCuaderno.evento.getTextAreaSumario() == TextoDemorado.clase.ctrl) {
				sql = "UPDATE EVENTOS SET EVENTOS.SUMARIO='<<INFO>>' WHERE EVENTOS.ID="+TextoDemorado.sqlId1+";";
				ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
			}
			else
				if (PCuaderno.MiPCuaderno.evento.getTextAreaPreparativos() == TextoDemorado.clase.ctrl) {
					sql = "UPDATE EVENTOS SET EVENTOS.PREPARATIVOS='<<INFO>>' WHERE EVENTOS.ID="+TextoDemorado.sqlId1+";";
					ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
				}
				else
					if (PCuaderno.MiPCuaderno.evento.getTextAreaConclusion() == TextoDemorado.clase.ctrl) {
						sql = "UPDATE EVENTOS SET EVENTOS.CONCLUSION='<<INFO>>' WHERE EVENTOS.ID="+TextoDemorado.sqlId1+";";
						ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
					}
					else
						if (PCuaderno.MiPCuaderno.evento.getTextCitaTutoresRelacion() == TextoDemorado.clase.ctrl) {
							sql = "UPDATE CITAS_TUTORES SET CITAS_TUTORES.RELACION='<<INFO>>' WHERE CITAS_TUTORES.ID="+TextoDemorado.sqlId1+";";
							ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
							//La cita aparece en el calendario, así que forzamos el refresco
							PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(PCuaderno.MiPCuaderno.evento.getFechaComboFecha().fechaSeleccionada());
						}
						else
							if (PCuaderno.MiPCuaderno.evento.getTextAreaEvaluacionDescripcion() == TextoDemorado.clase.ctrl) {
								sql = "UPDATE EVALUACIONES SET EVALUACIONES.DESCRIPCION='<<INFO>>' WHERE EVALUACIONES.ID="+TextoDemorado.sqlId1+";";
								ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
								//La evaluación aparece en el calendario, así que forzamos el refresco
								PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(PCuaderno.MiPCuaderno.evento.getFechaComboFecha().fechaSeleccionada());
							}
							else
								if (PCuaderno.MiPCuaderno.evento.getTextAreaOtroDescripcion() == TextoDemorado.clase.ctrl) {
									sql = "UPDATE OTROS_EVENTOS SET OTROS_EVENTOS.DESCRIPCION='<<INFO>>' WHERE OTROS_EVENTOS.ID="+TextoDemorado.sqlId1+";";
									ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
								}
								else
									if (PCuaderno.MiPCuaderno.evaluable.getTextReferencia() == TextoDemorado.clase.ctrl) {
										sql = "UPDATE EVALUABLES SET EVALUABLES.REFERENCIA='<<INFO>>' WHERE EVALUABLES.ID="+TextoDemorado.sqlId1+";";
										ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
										//Refrescar la lista de evaluables
										Point posicion = TextoDemorado.clase.ctrl.getSelection();
										PCuaderno.MiPCuaderno.evaluable.actualizarSoloListaEvaluables();
										TextoDemorado.clase.ctrl.setFocus();
										TextoDemorado.clase.ctrl.setSelection(posicion);
									}
									else
										if (PCuaderno.MiPCuaderno.evaluable.getTextPeso() == TextoDemorado.clase.ctrl) {
											sql = "UPDATE EVALUABLES SET EVALUABLES.PESO='<<INFO>>' WHERE EVALUABLES.ID="+TextoDemorado.sqlId1+";";
											ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
										}
										else
											if (PCuaderno.MiPCuaderno.evaluable.getTextAreaEnunciado() == TextoDemorado.clase.ctrl) {
												sql = "UPDATE EVALUABLES SET EVALUABLES.ENUNCIADO='<<INFO>>' WHERE EVALUABLES.ID="+TextoDemorado.sqlId1+";";
												ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
									    	}
											else
												if (PCuaderno.MiPCuaderno.evaluable.getTextAreaEvaluacionesObservaciones() == TextoDemorado.clase.ctrl) {
													sql = "UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.OBSERVACIONES='<<INFO>>' WHERE EVALUACIONES_EVALUABLES.ID="+consultarIdEvalEstudianteEvaluable(TextoDemorado.sqlId1, TextoDemorado.sqlId2)+";";
													ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
												}
												else
													if (PCuaderno.MiPCuaderno.evaluable.getTextEvaluacionesNota() == TextoDemorado.clase.ctrl) {
														//Averiguar si la evaluación del estudiante respecto al evaluable ya existe
														String idEval = consultarIdEvalEstudianteEvaluable(TextoDemorado.sqlId1, TextoDemorado.sqlId2);
														
														//Si la nota está vacía se borra la evaluación del estudiante, salvo que tenga observaciones
														Point posicion = TextoDemorado.clase.ctrl.getSelection();
														if (TextoDemorado.clase.ctrl.getText().equals("")) {
															if (idEval != null) {
																//Ver si tiene observaciones
																Vector<Vector<String>> evaluacion = consultarEval(idEval);
																if (evaluacion.get(0).get(4).equals("")) {
																	//Borrar completamente el registro de la evaluación del estudiante con respecto al evaluable
																	borrarEvalEvaluable(idEval);
																	//Actualizar rejilla de notas y área de observaciones
																	PCuaderno.MiPCuaderno.evaluable.actualizarNotaObservaciones();
																	//Recuperar el foco y asignar el control de texto al inicio
																	TextoDemorado.clase.ctrl.setFocus();
																	TextoDemorado.clase.ctrl.setSelection(0);
																}
																else {
																	//Poner la nota a cero
																	sql = "UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.NOTA='<<INFO>>' WHERE EVALUACIONES_EVALUABLES.ID="+idEval+";";
																	ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", "0");
																	//Mostrar un cero en el campo
																	TextoDemorado.modificaSinActualizar(TextoDemorado.clase.ctrl, "0");
																	//Establecer el foco en el control de texto
																	TextoDemorado.clase.ctrl.setFocus();
																	//Situar el cursor tras el cero
																	TextoDemorado.clase.ctrl.setSelection(1);
																}
															}
														}
														else {
															String nota = TextoDemorado.clase.ctrl.getText();
															if (nota != null) {
																if (idEval == null) {
																	//No existe evaluación del estudiante respecto al evaluable y hay que insertarla
																	sql = "INSERT INTO EVALUACIONES_EVALUABLES (EVALUABLE,NOTA,OBSERVACIONES,GRUPO) VALUES ("+TextoDemorado.sqlId2+","+"<<INFO>>"+",'','');";
																	sql = sql.replaceFirst("<<INFO>>", String.valueOf(Numero.numeroDecimal(nota)));
																	String id = insertarIdSQL("EVALUACIONES_EVALUABLES", sql);
																	sql = "INSERT INTO EE_ESTUDIANTES (E_EVALUABLE,ESTUDIANTE) VALUES (<<INFO>>,"+TextoDemorado.sqlId1+");";
																	ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", id);
																	//Actualizar rejilla de notas y área de observaciones
																	PCuaderno.MiPCuaderno.evaluable.actualizarNotaObservaciones();
																	//Recuperar el foco y situar el cursor
																	TextoDemorado.clase.ctrl.setFocus();
																	TextoDemorado.clase.ctrl.setSelection(1);
																}
																else {
																	//Ya hay una evaluación del estudiante respecto al evaluable
																	sql = "UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.NOTA='<<INFO>>' WHERE EVALUACIONES_EVALUABLES.ID="+idEval+";";
																	ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", String.valueOf(Numero.numeroDecimal(nota)));
																}
															}
														}
														//Recuperar el foco y asignar el control al lugar donde estaba.
														TextoDemorado.clase.ctrl.setFocus();
														TextoDemorado.clase.ctrl.setSelection(posicion);
													}
													else
														if (PCuaderno.MiPCuaderno.evaluable.getTextEvaluacionGrupoNombre() == TextoDemorado.clase.ctrl) {
															sql = "UPDATE EVALUACIONES_EVALUABLES SET EVALUACIONES_EVALUABLES.GRUPO='<<INFO>>' WHERE EVALUACIONES_EVALUABLES.ID="+TextoDemorado.sqlId1+";";
															ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
															//Refrescar el panel de grupo, y de esta forma, de la evaluación y acto seguido volver a situar el foco donde estaba
															Point posicion = TextoDemorado.clase.ctrl.getSelection();
															PCuaderno.MiPCuaderno.evaluable.actualizarGrupoEvaluacion();
															TextoDemorado.clase.ctrl.setFocus();
															TextoDemorado.clase.ctrl.setSelection(posicion);
														}
														else
															if (PCuaderno.MiPCuaderno.mantenimiento.getTxtDiaNoLectivoDescripcion() == TextoDemorado.clase.ctrl) {
																sql = "UPDATE DIASNOLECTIVOS SET DIASNOLECTIVOS.DESCRIPCION='<<INFO>>' WHERE DIASNOLECTIVOS.ID="+TextoDemorado.sqlId1+";";
																ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																//El día no lectivo aparece en el calendario, así que forzamos el refresco
																Vector<String> noLectivo = consultarDiaNoLectivo(TextoDemorado.sqlId1);
																Calendar f = Fecha.fecha(noLectivo.get(2), noLectivo.get(3), noLectivo.get(4));
																Point posicion = TextoDemorado.clase.ctrl.getSelection();
																PCuaderno.MiPCuaderno.calendario.actualizarEtiquetaDia(f);
																PCuaderno.MiPCuaderno.mantenimiento.actualizarDiasNoLectivosLista(null);
																//Situar el foco donde estaba
																TextoDemorado.clase.ctrl.setFocus();
																TextoDemorado.clase.ctrl.setSelection(posicion);
															}
															else
																if (PCuaderno.MiPCuaderno.mantenimiento.getTxtTiposEvaluablesDescripcion() == TextoDemorado.clase.ctrl) {
																	sql = "UPDATE TIPOS_EVALUABLE SET TIPOS_EVALUABLE.DESCRIPCION='<<INFO>>' WHERE TIPOS_EVALUABLE.ID="+TextoDemorado.sqlId1+";";
																	ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																}
																else
																	if (PCuaderno.MiPCuaderno.mantenimiento.getTxtTiposEvaluablesReferencia() == TextoDemorado.clase.ctrl) {
																		sql = "UPDATE TIPOS_EVALUABLE SET TIPOS_EVALUABLE.REFERENCIA='<<INFO>>' WHERE TIPOS_EVALUABLE.ID="+TextoDemorado.sqlId1+";";
																		ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																		Point posicion = TextoDemorado.clase.ctrl.getSelection();
																		PCuaderno.MiPCuaderno.mantenimiento.actualizarTiposEvaluablesLista(null);
																		TextoDemorado.clase.ctrl.setFocus();
																		TextoDemorado.clase.ctrl.setSelection(posicion);
																	}
																	else
																		if (PCuaderno.MiPCuaderno.mantenimiento.getTxtTiposEvaluablesPeso() == TextoDemorado.clase.ctrl) {
																			sql = "UPDATE TIPOS_EVALUABLE SET TIPOS_EVALUABLE.PESO='<<INFO>>' WHERE TIPOS_EVALUABLE.ID="+TextoDemorado.sqlId1+";";
																			ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																			Point posicion = TextoDemorado.clase.ctrl.getSelection();
																			PCuaderno.MiPCuaderno.mantenimiento.actualizarTiposEvaluablesLista(null);
																			TextoDemorado.clase.ctrl.setFocus();
																			TextoDemorado.clase.ctrl.setSelection(posicion);
																		}
																		else
																			if (PCuaderno.MiPCuaderno.mantenimiento.getTxtTiposEvaluablesMinimo() == TextoDemorado.clase.ctrl) {
																				sql = "UPDATE TIPOS_EVALUABLE SET TIPOS_EVALUABLE.MINIMO='<<INFO>>' WHERE TIPOS_EVALUABLE.ID="+TextoDemorado.sqlId1+";";
																				ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", String.valueOf(Numero.numeroDecimal(TextoDemorado.clase.ctrl.getText())));
																			}
																			else
																				if (PCuaderno.MiPCuaderno.programacion.getTextSumario() == TextoDemorado.clase.ctrl) {
																					sql = "UPDATE PROGRAMACION_NODO SET PROGRAMACION_NODO.SUMARIO='<<INFO>>' WHERE PROGRAMACION_NODO.ID="+TextoDemorado.sqlId1+";";
																					ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																				}
																				else
																					if (PCuaderno.MiPCuaderno.programacion.getTextDuracion() == TextoDemorado.clase.ctrl) {
																						Point posicion = TextoDemorado.clase.ctrl.getSelection();
																						String duracion = null;
																						Vector<Vector<String>> temporal = consultarProgramacionDuracionNodo(TextoDemorado.sqlId1,TextoDemorado.sqlId2);

																						//Si la duración está vacía se borra completamente el registro
																						if (TextoDemorado.clase.ctrl.getText().equals("")) {
																							if (temporal != null && temporal.size() > 0) {
																								//Borrar completamente el registro de la duración
																								borrarProgramacionDuracionNodo(temporal.get(0).get(0),temporal.get(0).get(1));
																							}
																							duracion = "0";
																						}
																						else {
																							if (temporal != null) {
																								if (temporal.size() > 0) { 
																									//Actualizar campo
																									sql = "UPDATE PROGRAMACION_TEMPORAL SET PROGRAMACION_TEMPORAL.DURACION='<<INFO>>' WHERE PROGRAMACION_TEMPORAL.NODO="+TextoDemorado.sqlId1+" AND PROGRAMACION_TEMPORAL.CLASE="+TextoDemorado.sqlId2+";";
																								}
																								else {
																									//Insertar campo
																									sql = "INSERT INTO PROGRAMACION_TEMPORAL (NODO,CLASE,DURACION) VALUES ("+TextoDemorado.sqlId1+","+TextoDemorado.sqlId2+","+"<<INFO>>"+");";
																								}
																							}
																							duracion = Numero.validarNumeroEntero(TextoDemorado.clase.ctrl.getText(), null, false);
																							ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", String.valueOf(Numero.numeroEntero(duracion)));
																						}
																						//Refrescar la duración del nodo en el árbol
																						PCuaderno.MiPCuaderno.programacion.getTreeConIdIndice().actualizaDuracion(PCuaderno.MiPCuaderno.programacion.getTreeConIdIndice().getNodo(TextoDemorado.sqlId1), Numero.numeroEntero(duracion));
																						PCuaderno.MiPCuaderno.programacion.actualizarTerminaNodo();
																						PCuaderno.MiPCuaderno.programacion.actualizarPorImpartir();
																						//Recuperar el foco y asignar el control al lugar donde estaba
																						TextoDemorado.clase.ctrl.setFocus();
																						TextoDemorado.clase.ctrl.setSelection(posicion);
																		    		}
																						else
																							if (PCuaderno.MiPCuaderno.matricula.getTxtEnsenanzaRef() == TextoDemorado.clase.ctrl) {
																								sql = "UPDATE ENSENANZAS SET ENSENANZAS.REFERENCIA='<<INFO>>' WHERE ENSENANZAS.ID="+TextoDemorado.sqlId1+";";
																								ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																								Point posicion = TextoDemorado.clase.ctrl.getSelection();
																								PCuaderno.MiPCuaderno.matricula.actualizarEnsenanzas(null);
																								//Recuperar el foco y asignar el control al lugar donde estaba.
																								TextoDemorado.clase.ctrl.setFocus();
																								TextoDemorado.clase.ctrl.setSelection(posicion);
																							}
																							else
																								if (PCuaderno.MiPCuaderno.matricula.getTxtEnsenanza() == TextoDemorado.clase.ctrl) {
																									sql = "UPDATE ENSENANZAS SET ENSENANZAS.DESCRIPCION='<<INFO>>' WHERE ENSENANZAS.ID="+TextoDemorado.sqlId1+";";
																									ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																									//Recuperar el foco y asignar el control al lugar donde estaba.
																									Point posicion = TextoDemorado.clase.ctrl.getSelection();
																									TextoDemorado.clase.ctrl.setFocus();
																									TextoDemorado.clase.ctrl.setSelection(posicion);
																								}
																								else
																									if (PCuaderno.MiPCuaderno.matricula.getTxtTituloRef() == TextoDemorado.clase.ctrl) {
																										sql = "UPDATE TITULOS SET TITULOS.REFERENCIA='<<INFO>>' WHERE TITULOS.ID="+TextoDemorado.sqlId1+";";
																										ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																										Point posicion = TextoDemorado.clase.ctrl.getSelection();
																										PCuaderno.MiPCuaderno.matricula.actualizarTitulos(null);
																										//Recuperar el foco y asignar el control al lugar donde estaba.
																										TextoDemorado.clase.ctrl.setFocus();
																										TextoDemorado.clase.ctrl.setSelection(posicion);
																									}
																									else
																										if (PCuaderno.MiPCuaderno.matricula.getTxtTitulo() == TextoDemorado.clase.ctrl) {
																											sql = "UPDATE TITULOS SET TITULOS.DESCRIPCION='<<INFO>>' WHERE TITULOS.ID="+TextoDemorado.sqlId1+";";
																											ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																										}
																										else
																											if (PCuaderno.MiPCuaderno.matricula.getTxtNivelRef() == TextoDemorado.clase.ctrl) {
																												sql = "UPDATE NIVELES SET NIVELES.REFERENCIA='<<INFO>>' WHERE NIVELES.ID="+TextoDemorado.sqlId1+";";
																												ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																												Point posicion = TextoDemorado.clase.ctrl.getSelection();
																												PCuaderno.MiPCuaderno.matricula.actualizarNiveles(null);
																												//Recuperar el foco y asignar el control al lugar donde estaba.
																												TextoDemorado.clase.ctrl.setFocus();
																												TextoDemorado.clase.ctrl.setSelection(posicion);
																											}
																											else
																												if (PCuaderno.MiPCuaderno.matricula.getTxtClaseRef() == TextoDemorado.clase.ctrl) {
																													sql = "UPDATE CLASES SET CLASES.REFERENCIA='<<INFO>>' WHERE CLASES.ID="+TextoDemorado.sqlId1+";";
																													ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																													Point posicion = TextoDemorado.clase.ctrl.getSelection();
																													PCuaderno.MiPCuaderno.matricula.actualizarClases(null);
																													//Recuperar el foco y asignar el control al lugar donde estaba.
																													TextoDemorado.clase.ctrl.setFocus();
																													TextoDemorado.clase.ctrl.setSelection(posicion);
																												}
																												else
																													if (PCuaderno.MiPCuaderno.matricula.getTxtMateriaRef() == TextoDemorado.clase.ctrl) {
																														sql = "UPDATE MATERIAS SET MATERIAS.REFERENCIA='<<INFO>>' WHERE MATERIAS.ID="+TextoDemorado.sqlId1+";";
																														ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																														Point posicion = TextoDemorado.clase.ctrl.getSelection();
																														PCuaderno.MiPCuaderno.matricula.actualizarMaterias(null);
																														//Recuperar el foco y asignar el control al lugar donde estaba.
																														TextoDemorado.clase.ctrl.setFocus();
																														TextoDemorado.clase.ctrl.setSelection(posicion);
																													}
																													else
																														if (PCuaderno.MiPCuaderno.matricula.getTxtMateria() == TextoDemorado.clase.ctrl) {
																															sql = "UPDATE MATERIAS SET MATERIAS.DESCRIPCION='<<INFO>>' WHERE MATERIAS.ID="+TextoDemorado.sqlId1+";";
																															ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																														}
																														else
																															if (PCuaderno.MiPCuaderno.matricula.getTxtEstudianteNombre() == TextoDemorado.clase.ctrl) {
																																sql = "UPDATE ESTUDIANTES SET ESTUDIANTES.NOMBRE='<<INFO>>' WHERE ESTUDIANTES.ID="+TextoDemorado.sqlId1+";";
																																ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																Point posicion = TextoDemorado.clase.ctrl.getSelection();
																																PCuaderno.MiPCuaderno.matricula.actualizarEstudiantes(null);
																																//Recuperar el foco y asignar el control al lugar donde estaba.
																																TextoDemorado.clase.ctrl.setFocus();
																																TextoDemorado.clase.ctrl.setSelection(posicion);
																															}
																															else
																																if (PCuaderno.MiPCuaderno.matricula.getTxtEstudianteApellidos() == TextoDemorado.clase.ctrl) {
																																	sql = "UPDATE ESTUDIANTES SET ESTUDIANTES.APELLIDOS='<<INFO>>' WHERE ESTUDIANTES.ID="+TextoDemorado.sqlId1+";";
																																	ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																	Point posicion = TextoDemorado.clase.ctrl.getSelection();
																																	PCuaderno.MiPCuaderno.matricula.actualizarEstudiantes(null);
																																	//Recuperar el foco y asignar el control al lugar donde estaba.
																																	TextoDemorado.clase.ctrl.setFocus();
																																	TextoDemorado.clase.ctrl.setSelection(posicion);
																																}
																																else
																																	if (PCuaderno.MiPCuaderno.matricula.getTxtEstudianteDatos() == TextoDemorado.clase.ctrl) {
																																		sql = "UPDATE ESTUDIANTES SET ESTUDIANTES.DATOS='<<INFO>>' WHERE ESTUDIANTES.ID="+TextoDemorado.sqlId1+";";
																																		ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																	}
																																	else
																																		if (PCuaderno.MiPCuaderno.mantenimiento.getTxtProfesorNombre() == TextoDemorado.clase.ctrl) {
																																			sql = "UPDATE PROFESORES SET PROFESORES.NOMBRE='<<INFO>>' WHERE PROFESORES.ID="+TextoDemorado.sqlId1+";";
																																			ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																			Point posicion = TextoDemorado.clase.ctrl.getSelection();
																																			PCuaderno.MiPCuaderno.mantenimiento.actualizarProfesoresLista(null);
																																			//Recuperar el foco y asignar el control al lugar donde estaba.
																																			TextoDemorado.clase.ctrl.setFocus();
																																			TextoDemorado.clase.ctrl.setSelection(posicion);
																																		}
																																		else
																																			if (PCuaderno.MiPCuaderno.mantenimiento.getTxtProfesorApellidos() == TextoDemorado.clase.ctrl) {
																																				sql = "UPDATE PROFESORES SET PROFESORES.APELLIDOS='<<INFO>>' WHERE PROFESORES.ID="+TextoDemorado.sqlId1+";";
																																				ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																				Point posicion = TextoDemorado.clase.ctrl.getSelection();
																																				PCuaderno.MiPCuaderno.mantenimiento.actualizarProfesoresLista(null);
																																				//Recuperar el foco y asignar el control al lugar donde estaba.
																																				TextoDemorado.clase.ctrl.setFocus();
																																				TextoDemorado.clase.ctrl.setSelection(posicion);
																																			}
																																			else
																																				if (PCuaderno.MiPCuaderno.mantenimiento.getTxtProfesorDatos() == TextoDemorado.clase.ctrl) {
																																					sql = "UPDATE PROFESORES SET PROFESORES.DATOS='<<INFO>>' WHERE PROFESORES.ID="+TextoDemorado.sqlId1+";";
																																					ejecucion = ejecutaSQLreemplazando(sql, "<<INFO>>", TextoDemorado.clase.ctrl.getText());
																																				}
		
		}
	}

}
